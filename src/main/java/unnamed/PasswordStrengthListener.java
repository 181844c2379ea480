/*
 * Updates a bar and a text label with a password strength score each time the source field raises
 * event 0.
 */
package unnamed;

final class PasswordStrengthListener implements EventListener
{
    private final MultiTapField source;
    private final BarGraph strengthBar;
    private final TextItem label;

    PasswordStrengthListener(MultiTapField source, BarGraph strengthBar, TextItem label)
    {
        this.source = source;
        this.strengthBar = strengthBar;
        this.label = label;
    }

    public final void onEvent(CanvasItem item, short event)
    {
        if (item == source && event == 0)
        {
            int strength = StreamUtil.calcStrength(source.getText());
            // A score of 0 falls back to the text length, so "abc" shows 3 on the bar. Scores
            // below 70 are labelled unreliable, others reliable.
            if (strength == 0)
                strength = source.getText().length();
            strengthBar.setValue(strength);
            String strengthDesc = strength < 70 ? "ненадежный" : "надежный";
            label.setText("Сложность пароля - " + strengthDesc);
        }
    }
}
