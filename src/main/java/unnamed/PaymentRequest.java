package unnamed;

import java.util.Enumeration;

/**
 * Contract for a titled request with an account and enumerable items.
 */
public interface PaymentRequest
{
    public abstract String getTitle();
    public abstract Entity getAccount();
    public abstract void setAccount(Entity entity);
    public abstract Enumeration getItems();
    public abstract void setValid(boolean state);
}
