/*
 * Pairs a country code with its dial code and loads a flag image on first request, from a path
 * built from the lowercased country code, keeping the image once it loads.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class CountryItem {
    public final String countryCode;
    public final String dialCode;

    private Image flag;

    public CountryItem(final String countryCode, final String dialCode) {
        this.countryCode = countryCode;
        this.dialCode = dialCode;
    }

    public final Image getFlag() {
        if(this.flag == null)
            try {
                // If loading fails, flag stays null, so this method returns null and the next call
                // tries again.
                this.flag = Image.createImage("/countries/" + this.countryCode.toLowerCase() + ".png");
            } catch (final IOException e) {
            }

        return this.flag;
    }
}
