/*
 * Two static text slots shared across the program; MultiTapField.commandAction stores each
 * confirmed TextBox entry in lastEntered.
 */
package unnamed;

public final class InputState {
	public static String pendingText;
	public static String lastEntered;
}
