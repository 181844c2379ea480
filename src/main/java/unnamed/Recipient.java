package unnamed;

/**
 * A saved Unistream recipient, as listed by get-unistream-info.
 */
public final class Recipient {
    public String firstName, middleName, lastName, uniKey;
}
