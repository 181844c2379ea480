package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Provider entry in the registry tree. compareTo orders by rank, and the ProviderNode getters return
 * code and parentCode.
 */
public class Provider implements Rankable, ProviderNode {

    /** Provider registry identificator */
    public int code = 0;

    /** Provider name */
    public String name = "";

    private int formType = 0;

    /** ID of parent group in registry */
    public int parentCode = 0;

    /** Reference to parent provider */
    private Provider parent = null;

    /**
     * cardMask, commissionRate, maxCommission, fixedCommission, minCommission, disabled,
     * needsConfirm and numericCode are read from the stream only when isGroup is false;
     * otherwise they keep these defaults.
     */
    public String cardMask = null;
    public int fixedCommission = 0;
    public String currency = null;
    public String commissionRate = "0";
    public int maxCommission;
    public int minCommission;
    /**
     * The largest amount of one payment, in kopecks; applyMethod() overwrites it with the
     * method's value.
     */
    public long maxAmount = 1500000;
    public int limit = 0;

    /** Sort key used by compareTo */
    public int rank = 0;

    public boolean needsConfirm = false;

    /** A provider group: no form is loaded and only the basic fields are read from the stream */
    public boolean isGroup = false;

    /** Form loaded on first use by loadForm() */
    protected ProviderForm form = null;

    /** Disabled providers are skipped in provider menus */
    public boolean disabled = false;

    public String numericCode = "643";

    /**
     * These are cached per class, not per instance: the first lookup of provider 901 or 910 serves
     * every Provider afterwards.
     */
    private static String rootName = null;
    private static String defaultName = null;

    /**
     * Starts at 7, the type ID that ensureDefaultMethod() always creates, so getActiveMethod()
     * finds a method before applyMethod() is ever called.
     */
    protected int activeMethodId = 7;
    public String currencyName = "RUB";

    /** Payment methods of this provider keyed by their type ID */
    protected Hashtable methods = new Hashtable();

    /**
     * Shared by all providers. Provider does not override equals or hashCode, so entries are keyed
     * by instance identity.
     */
    private static Hashtable iconCache = new Hashtable();

    /** Creates a new provider with the given ID */
    public Provider(int id) {
        this.code = id;
    }

    /** Creates a new provider with default ID of 0 */
    public Provider() {
        this(0);
    }

    /** Returns the parent provider, resolving the parent code on first access */
    public final Provider getParent() {
        // Only a found parent is cached. When the lookup yields null, parentCode is reset to 0 and
        // the lookup repeats on the next call, now with code 0.
        if (parent == null) {
            parent = new ProviderRegistry().findProvider(parentCode);
            parentCode = parent == null ? 0 : parent.code;
        }
        return parent;
    }

    /**
     * Returns the name of the top-level provider in the hierarchy.
     * For codes 1, 2 and 3 the name of provider 901 is returned.
     */
    public final String getRootName() {
        Provider parent;
        Provider provider = this;
        Provider root;

        // Codes 1, 2 and 3 take their root from provider 901 instead of from the parent chain.
        if (code == 1 || code == 2 || code == 3) {
            root = new ProviderRegistry().findProvider(901);
        } else {
            // Walks up two levels per pass. Stops at a provider with no parent, or whose parent is
            // the registry itself, so root is a direct child of the registry.
            while (true) {
                if ((parent = provider.getParent()) == null || parent == ProviderRegistry.registry) {
                    root = provider;
                    break;
                }
                if ((provider = parent.getParent()) == null || provider == ProviderRegistry.registry) {
                    root = parent;
                    break;
                }
            }
        }

        // A failed lookup of provider 901 also ends here.
        if (root == null) {
            return getDefaultName();
        }
        if (root != this) {
            return root.name;
        }
        if (root.code == 2 || root.code == 1 || root.code == 3) {
            if (rootName == null) {
                rootName = new ProviderRegistry().findProvider(901).name;
            }
            return rootName;
        }
        return getDefaultName();
    }

    /** Returns the name of provider 910 */
    public static String getDefaultName() {
        if (defaultName == null) {
            defaultName = new ProviderRegistry().findProvider(910).name;
        }
        return defaultName;
    }

    /** Returns the currently active payment method ID */
    public final int getActiveMethodId() {
        return activeMethodId;
    }

    /** Returns the currency label for display */
    public final String getCurrencyLabel() {
        return AccountSession.getInstance().getCurrencyCodeByName(currencyName);
    }

    /**
     * Applies a PaymentMethod's settings to this provider (maximum amount, limits, commission, etc.)
     * and switches to the corresponding payment method.
     */
    public final void applyMethod(PaymentMethod method) {
        // Method 7 is created before the new method is stored, so getMethods() always contains it.
        ensureDefaultMethod();
        activeMethodId = method.getTypeId();

        // contains() tests values, not keys: the put is skipped only when this same method object
        // is already cached; any other method with this type ID is replaced.
        if (!methods.contains(method)) {
            methods.put(new Integer(method.getTypeId()), method);
        }

        commissionRate = method.getCommissionRate();
        fixedCommission = method.getFixedCommission();
        currency = method.getCurrency();
        maxAmount = method.getMaxAmount();
        maxCommission = method.getMaxCommission();
        limit = method.getLimit();
        minCommission = method.getMinCommission();
    }

    /** Returns the currently active payment method */
    public final PaymentMethod getActiveMethod() {
        ensureDefaultMethod();
        return (PaymentMethod) methods.get(new Integer(activeMethodId));
    }

    /** Returns the map of all loaded payment methods for this provider */
    public final Hashtable getMethods() {
        ensureDefaultMethod();
        return methods;
    }

    /** Lazy-initializes the payment method with type ID 7 if not already present */
    private void ensureDefaultMethod() {
        // new Integer(7) works as a lookup key because Integer equality is by value.
        if (!methods.containsKey(new Integer(7))) {
            addMethod(new PaymentMethod(this, 7));
        }
    }

    /** Makes sure the default payment method exists before the provider is added to the registry */
    public final void register() {
        ensureDefaultMethod();
    }

    /** Stores a PaymentMethod keyed by its type ID */
    public final void addMethod(PaymentMethod method) {
        methods.put(new Integer(method.getTypeId()), method);
    }

    /** Sorts the loaded form's fields by position, if a form is loaded */
    public final void sortForm() {
        if (form != null) {
            form.sortByPosition();
        }
    }

    /**
     * Returns the form of this provider, loading it on first access.
     * Returns null when isGroup is set.
     */
    public ProviderForm loadForm() {
        // Groups never load a form and always get null here, so callers must
        // check.
        if (!isGroup) {
            if (form == null) {
                // Loaded once and kept; formType comes from readFrom() and code from the
                // constructor.
                form = ProviderForm.loadCardsFor(formType, code);
            }
            return form;
        }
        return null;
    }

    /** Returns true if a commission rate or a nonzero fixed commission is set */
    public final boolean hasCommission() {
        return hasCommissionRate() || fixedCommission != 0;
    }

    /** Returns true if a valid commission rate is set (non-null, non-"0") */
    public final boolean hasCommissionRate() {
        return commissionRate != null && !"0".equals(commissionRate);
    }

    /** Returns true if a card mask is defined */
    public final boolean hasCardMask() {
        return cardMask != null && !"0".equals(cardMask);
    }

    /**
     * Reads provider data from a DataInputStream.
     * When isGroup is read as true, only basic fields (name, formType, rank, isGroup) are read;
     * remaining fields use defaults.
     */
    public final void readFrom(DataInputStream in) {
        // Fields must be read in exactly this order to match the stream layout.
        try {
            name = in.readUTF();
            formType = in.readInt();
            rank = in.readInt();
            isGroup = in.readBoolean();

            if (!isGroup) {
                cardMask = in.readUTF();
                commissionRate = in.readUTF();
                maxCommission = in.readInt();
                fixedCommission = in.readInt();
                minCommission = in.readInt();
                disabled = in.readBoolean();
                needsConfirm = in.readBoolean();
                numericCode = in.readUTF();
            }
        } catch (IOException e) {
            // On IOException, fields read before the failure keep their new values and the rest
            // keep their previous ones.
            e.printStackTrace();
        }
    }

    /** Returns the display name */
    public String toString() {
        return name;
    }

    /**
     * Compares by rank. Returns 1/-1/0.
     */
    public final int compareTo(Object o) {
        // Non-Provider arguments throw ClassCastException; equal ranks compare as 0.
        Provider other = (Provider) o;
        if (rank > other.rank) {
            return 1;
        }
        if (rank < other.rank) {
            return -1;
        }
        return 0;
    }

    /**
     * Returns the provider icon image, cached per provider.
     * Codes 1, 2, 3 and 42 use their own embedded icons; otherwise the icon
     * depends on the parent's code and on isGroup.
     */
    public final Image getIcon() {
        Image img = (Image) iconCache.get(this);
        if (img != null) {
            return img;
        }

        // Any exception while loading an image is swallowed, and null is returned.
        try {
            // Codes 1, 2, 3 and 42 load bundled images; the paths are resources relative to the
            // JAR root.
            switch (code) {
                case 1:
                    img = Image.createImage("/providers/mts.png");
                    break;
                case 2:
                    img = Image.createImage("/providers/beeline.png");
                    break;
                case 3:
                    img = Image.createImage("/providers/megafon.png");
                    break;
                case 42:
                    img = Image.createImage("/providers/tele2.png");
                    break;
                default:
                    Provider parent;
                    // A provider without a parent gets no icon.
                    if ((parent = getParent()) != null) {
                        // Children of provider 900 share the image used for code 3.
                        if (parent.code == 900) {
                            img = Image.createImage("/providers/megafon.png");
                        } else {
                            img = isGroup ? AppController.groupIcon : AppController.providerIcon;
                        }
                    }
                    break;
            }
            // Null results are not cached, so a missing icon is tried again on the next call.
            if (img != null) {
                iconCache.put(this, img);
            }
        } catch (Exception e) {
            // swallow
        }
        return img;
    }

    /** Returns provider code */
    public final int getCode() {
        return code;
    }

    /** Returns parent code */
    public final int getParentCode() {
        return parentCode;
    }
}
