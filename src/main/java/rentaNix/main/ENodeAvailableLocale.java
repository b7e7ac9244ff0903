/*
 * Fixed set of the locales the program offers, each constant wrapping a standard java.util.Locale.
 */
package rentaNix.main;

import java.util.Locale;

//========================================================================
public enum ENodeAvailableLocale
//========================================================================
{
	ENGLISH(Locale.ENGLISH),
	GERMAN(Locale.GERMAN),
    CHINESE(Locale.CHINESE),;

	private final Locale locale;
	
	ENodeAvailableLocale(Locale locale)
	//----------------------------------------------------
	{
		this.locale = locale;
	}

	public String getLocaleString()
	//----------------------------------------------------
	{
		// Locale.toString gives only the language code for these constants, for example "en", "de"
		// or "zh", because they carry no country.
		return getLocale().toString(); 
	}
	
	public Locale getLocale()
	//----------------------------------------------------
	{
		return locale;
	}
}
