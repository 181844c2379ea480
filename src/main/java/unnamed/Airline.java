package unnamed;

/**
 * Авиакомпании
 *
 */
public final class Airline extends Provider {
	/**
	 * Группа авиакомпаний в каталоге
	 */
	public static int groupCode = 930;
	
	/**
	 * URL авиакомпании
	 */
	public String url;

	/**
	 * Регистрирует авиакомпании по умолчанию.
	 */
	public static void registerAll() {
		// Registers nine airlines with index 1 to 9 in registration order; each call adds new
		// objects, so calling this twice registers them again.
		Airline s1 = new Airline();
		s1.name = "S7";
		s1.code = 982;
		s1.rank = 1;
		s1.url = "http://www.s7.ru";
		s1.commissionRate = "3";
		s1.minCommission = 0;
                // parentCode copies groupCode now; changing groupCode later does not affect
                // airlines already registered.
                s1.parentCode = groupCode;
		ProviderRegistry.addProvider(s1);

		Airline s2 = new Airline();
		s2.name = "SkyExpress";
		s2.code = 649;
		s2.rank = 2;
		s2.url = "http://www.skyexpress.ru";
		s2.commissionRate = "3";
		s2.minCommission = 0; 
		s2.parentCode = groupCode;
		ProviderRegistry.addProvider(s2);

		Airline s3 = new Airline();
		s3.name = "\u0422\u0443\u0440\u0438\u043d\u0444\u043e \u0433\u0440\u0443\u043f\u043f\u0430 \u0420\u0424\u0420"; //Туринфо группа РФР (ТГТ)
		s3.code = 946;
		s3.rank = 3;
		s3.url = "http://www.tgt.ru";
		// This airline and the ones below set no commission, so it keeps the provider default "0".
		s3.minCommission = 0; 
		s3.parentCode = groupCode;
		ProviderRegistry.addProvider(s3);

		Airline s4 = new Airline();
		s4.name = "\u041d\u0430 \u0411\u043e\u0440\u0442\u0443";//"На Борту"
		s4.code = 1285;
		s4.rank = 4;
		s4.url = "http://www.nabortu.ru";
		s4.commissionRate = "1";
		s4.minCommission = 0;
		s4.parentCode = groupCode;
		ProviderRegistry.addProvider(s4);

		Airline s5 = new Airline();
		s5.name = "Нордавиа";
		s5.code = 1268;
		s5.rank = 5;
		s5.url = "http://www.nordavia.ru/";
		s5.minCommission = 0;
		s5.parentCode = groupCode;
		ProviderRegistry.addProvider(s5);
		
		Airline s6 = new Airline();
		s6.name = "Авиалинии Кубани";
		s6.code = 20229;
		s6.rank = 6;
		s6.url = "http://www.kuban.aero/";
                s6.minCommission = 0;
		s6.parentCode = groupCode;
		ProviderRegistry.addProvider(s6);
		
		Airline s7 = new Airline();
		s7.name = "Уральские Авиалинии";
		s7.code = 20230;
		s7.rank = 7;
		s7.url = "http://www.uralairlines.ru";
                s7.minCommission = 0;
		s7.parentCode = groupCode;
		ProviderRegistry.addProvider(s7);
		
		Airline s8 = new Airline();
		s8.name = "RusLine";
		s8.code = 21314;
		s8.rank = 8;
		s8.url = "http://www.rusline.aero";
		s8.minCommission = 0;
		s8.parentCode = groupCode;
		ProviderRegistry.addProvider(s8);
		
		Airline s9 = new Airline();
		s9.name = "АЭРОФЛОТ Российские авиалинии";
		s9.code = 20536;
		s9.rank = 9;
		s9.url = "http://www.aeroflot.ru";
		s9.minCommission = 0;
		s9.parentCode = groupCode;
		ProviderRegistry.addProvider(s9);
	}
	
	/**
	 * @see Provider#Provider()
	 */
	public Airline()
	{
		super();
                // Replaces the list that super() set up, so at this point the form holds only the
                // account field added next.
                form = new ProviderForm(); 
		form.addElement(new FormField("account", "\\w+",
				"\u041a\u043e\u0434 \u0431\u0440\u043e\u043d\u0438", 15));
		// sortForm runs last, after the account field is in place.
		sortForm();
	}
}
