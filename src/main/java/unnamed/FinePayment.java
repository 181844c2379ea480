/*
 * Defines the provider for one payment type and registers it. The constructor sets the provider's
 * code 1973, parent code 910, display name, minimum commission and commission rate, then builds a
 * form of fields, each checked against a pattern. The region field also gets a list of choices.
 * getInstance creates the one instance on first use and adds it to ProviderRegistry, and load only
 * calls getInstance, so running this class as a load task is what registers it. The instance
 * reference and the two vectors are static, so every instance and caller shares them.
 */
package unnamed;

import java.util.Vector;

/**
 * Single provider for this payment type; the protected constructor leaves getInstance as the
 * way to create it.
 */
public final class FinePayment extends Provider implements LoadTask
{
    /**
     * The class is final, so protected acts as package access here; an object built directly with
     * new is never added to ProviderRegistry and is not the one getInstance returns.
     */
    protected FinePayment()
    {
        // 1973 is passed again to the region field below, and that copy is not linked to this
        // field, so a change here leaves it as it was.
        super.code = 1973;
        this.parentCode = 910;
        this.name = "Оплата штрафа ГИБДД";
        this.minCommission = 3000;
        this.commissionRate = "3";
        this.form = new ProviderForm();
        // The concatenated pattern is "\\d{2}\\w{2}\\d+": two digits, two word characters, then
        // one or more digits; for example, "12AB345678" has 10 characters and fits under the 12
        // passed with it.
        this.form.addElement(new FormField("account", (new StringBuilder()).append("\\d{2}\\w{2}").append("\\d+").toString(), "Номер постановления", 12));
        // The pattern is two digits, a single character, two digits, a single character, then four
        // digits, 10 characters in all, which equals the number passed with it.
        this.form.addElement(new FormField("post_date", "\\d{2}.\\d{2}.\\d{4}", "Дата постановления", 10));
        // Exactly eleven digits, so the 11 passed with it is also the only length the pattern
        // accepts.
        this.form.addElement(new FormField("okato", "\\d{11}", "ОКАТО", 11));
        // Each of the three name parts needs at least one word character.
        this.form.addElement(new FormField("from_name_f", "\\w+", "Фамилия отправителя", 255));
        this.form.addElement(new FormField("from_name", "\\w+", "Имя отправителя", 255));
        this.form.addElement(new FormField("from_name_p", "\\w+", "Отчество отправителя", 255));
        // Choices offered for the region field
        Vector vector = new Vector();
        vector.addElement("Москва");
        vector.addElement("Санкт-Петербург");
        vector.addElement("Агинский Бурятский АО");
        vector.addElement("Алтайский край");
        vector.addElement("Амурская область");
        vector.addElement("Архангельская область");
        vector.addElement("Астраханская область");
        vector.addElement("Белгородская область");
        vector.addElement("Брянская область");
        vector.addElement("Владимирская область");
        vector.addElement("Волгоградская область");
        vector.addElement("Вологодская область");
        vector.addElement("Воронежская область");
        vector.addElement("Еврейская автономная область");
        vector.addElement("Ивановская область");
        vector.addElement("Ингушская Республика");
        vector.addElement("Иркутская область");
        vector.addElement("КабардиноБалкарская Рес.");
        vector.addElement("Калининградская область");
        vector.addElement("Калужская область");
        vector.addElement("Камчатская область");
        vector.addElement("КарачаевоЧеркесская Рес.");
        vector.addElement("Кемеровская область");
        vector.addElement("Кировская область");
        vector.addElement("КомиПермяцкий АО");
        vector.addElement("Корякский АО");
        vector.addElement("Костромская область");
        vector.addElement("Краснодарский край");
        vector.addElement("Красноярский край");
        vector.addElement("Курганская область");
        vector.addElement("Курская область");
        vector.addElement("Ленинградская область");
        vector.addElement("Липецкая область");
        vector.addElement("Магаданская область");
        vector.addElement("Московская область");
        vector.addElement("Мурманская область");
        vector.addElement("Ненецкий АО");
        vector.addElement("Нижегородская область");
        vector.addElement("Новгородская область");
        vector.addElement("Новосибирская область");
        vector.addElement("Омская область");
        vector.addElement("Оренбургская область");
        vector.addElement("Орловская область");
        vector.addElement("Пензенская область");
        vector.addElement("Пермская область");
        vector.addElement("Приморский край");
        vector.addElement("Псковская область");
        vector.addElement("Республика Адыгея");
        vector.addElement("Республика Алтай");
        vector.addElement("Республика Башкортостан");
        vector.addElement("Республика Бурятия");
        vector.addElement("Республика Дагестан");
        vector.addElement("Республика Калмыкия");
        vector.addElement("Республика Карелия");
        vector.addElement("Республика Коми");
        vector.addElement("Республика Марий Эл");
        vector.addElement("Республика Мордовия");
        vector.addElement("Республика Саха");
        vector.addElement("Республика Северная Осетия");
        vector.addElement("Республика Татарстан");
        vector.addElement("Республика Тыва");
        vector.addElement("Республика Хакасия");
        vector.addElement("Ростовская область");
        vector.addElement("Рязанская область");
        vector.addElement("Самарская область");
        vector.addElement("Саратовская область");
        vector.addElement("Сахалинская область");
        vector.addElement("Свердловская область");
        vector.addElement("Смоленская область");
        vector.addElement("Ставропольский край");
        vector.addElement("Таймырский АО");
        vector.addElement("Тамбовская область");
        vector.addElement("Тверская область");
        vector.addElement("Томская область");
        vector.addElement("Тульская область");
        vector.addElement("Тюменская область");
        vector.addElement("Удмуртская Республика");
        vector.addElement("Ульяновская область");
        vector.addElement("УстьОрдынский Бурятский АО");
        vector.addElement("Хабаровский край");
        vector.addElement("ХантыМансийский АО");
        vector.addElement("Челябинская область");
        vector.addElement("Чеченская Республика");
        vector.addElement("Читинская область");
        vector.addElement("Чувашская Республика");
        vector.addElement("Чукотский АО");
        vector.addElement("Эвенкийский АО");
        vector.addElement("ЯмалоНенецкий АО");
        vector.addElement("Ярославская область");
        // Only this field uses the nine-argument FormField constructor. It receives the local
        // region list in two argument positions and the provider code 1973; the list exists only
        // in this constructor.
        form.addElement(new FormField("from_address_reg", (new StringBuilder()).append("\\w").append("+").toString(), "Регион проживания", 255, "", 0, vector, 1973, vector));
        // Each concatenation produces "\\w+", so city, street and house each need at least one
        // word character.
        form.addElement(new FormField("from_address_city", (new StringBuilder()).append("\\w").append("+").toString(), "Город", 255));
        form.addElement(new FormField("from_address_street", (new StringBuilder()).append("\\w").append("+").toString(), "Улица", 255));
        form.addElement(new FormField("from_address_house_1", (new StringBuilder()).append("\\w").append("+").toString(), "Дом", 255));
        // These concatenations give "\\w*", so building and flat also accept an empty value,
        // unlike the "+" fields above.
        form.addElement(new FormField("from_address_house_3", (new StringBuilder()).append("\\w").append("*").toString(), "Корпус", 255));
        form.addElement(new FormField("from_address_flat", (new StringBuilder()).append("\\w").append("*").toString(), "Квартира", 255));
        sortForm();
        // Both static vectors are cleared only when registeredForms is already empty, so in
        // practice only registeredSlots changes here, and it is emptied whatever its own size.
        if(registeredForms.size() == 0)
        {
            registeredForms.removeAllElements();
            registeredSlots.removeAllElements();
        }
    }

    /**
     * The callback is not used. Calling load more than once is harmless because getInstance
     * returns the existing instance after the first call.
     */
    public final void load(ProgressListener callback)
    {
        getInstance();
    }

    // Creates and registers the single instance on first use
    public static FinePayment getInstance()
    {
        // The assignment happens inside the addProvider argument, so the registry holds the same
        // object that later calls return; after that, instance is set and registration is skipped.
        if(instance == null)
            ProviderRegistry.addProvider(instance = new FinePayment());
        return instance;
    }

    private static Vector registeredForms = new Vector(10);
    private static Vector registeredSlots = new Vector(15);
    /**
     * This is set only in getInstance and stays null until the first call, even if the constructor
     * has been called directly.
     */
    private static FinePayment instance;
}
