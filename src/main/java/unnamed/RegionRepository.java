package unnamed;

import java.util.Vector;

/**
 * The delivery regions: the same region list as the fine payment's "from_address_reg" field.
 */
public final class RegionRepository {
    private static Vector regions;

    public static Vector getRegions() {
        if (regions == null) {
            regions = new Vector();
            Vector names = FinePayment.getInstance().form.findByKey("from_address_reg").keys;
            for (int i = 0; i < names.size(); i++)
                regions.addElement(new Region((String) names.elementAt(i)));
        }
        return regions;
    }
}
