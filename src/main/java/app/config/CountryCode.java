/*
 * Lists the selectable countries, each with a display label and a pair of code characters.
 * toString returns the label, so converting a constant to text gives names such as "NEW ZEALAND"
 * rather than the constant name. The code pair does not follow the label's initials: GERMANY
 * carries 'D','E', SPAIN 'E','S' and UK 'G','B'.
 */
package app.config;

import androidx.annotation.NonNull;

public enum CountryCode {
    /**
     * WORLDWIDE is not a single country and uses 'X','X'. Being declared first, it has ordinal 0
     * and leads values().
     */
    SCOPPY_COUNTRY_WORLDWIDE("WORLDWIDE", 'X', 'X'),
    SCOPPY_COUNTRY_AUSTRALIA("AUSTRALIA", 'A', 'U'),
    SCOPPY_COUNTRY_AUSTRIA("AUSTRIA", 'A', 'T'),
    SCOPPY_COUNTRY_BELGIUM("BELGIUM", 'B', 'E'),
    SCOPPY_COUNTRY_BRAZIL("BRAZIL", 'B', 'R'),
    SCOPPY_COUNTRY_CANADA("CANADA", 'C', 'A'),
    SCOPPY_COUNTRY_CHILE("CHILE", 'C', 'L'),
    SCOPPY_COUNTRY_CHINA("CHINA", 'C', 'N'),
    SCOPPY_COUNTRY_COLOMBIA("COLOMBIA", 'C', 'O'),
    SCOPPY_COUNTRY_CZECH_REPUBLIC("CZECH REPUBLIC", 'C', 'Z'),
    SCOPPY_COUNTRY_DENMARK("DENMARK", 'D', 'K'),
    SCOPPY_COUNTRY_ESTONIA("ESTONIA", 'E', 'E'),
    SCOPPY_COUNTRY_FINLAND("FINLAND", 'F', 'I'),
    SCOPPY_COUNTRY_FRANCE("FRANCE", 'F', 'R'),
    SCOPPY_COUNTRY_GERMANY("GERMANY", 'D', 'E'),
    SCOPPY_COUNTRY_GREECE("GREECE", 'G', 'R'),
    SCOPPY_COUNTRY_HONG_KONG("HONG KONG", 'H', 'K'),
    SCOPPY_COUNTRY_HUNGARY("HUNGARY", 'H', 'U'),
    SCOPPY_COUNTRY_ICELAND("ICELAND", 'I', 'S'),
    SCOPPY_COUNTRY_INDIA("INDIA", 'I', 'N'),
    SCOPPY_COUNTRY_ISRAEL("ISRAEL", 'I', 'L'),
    SCOPPY_COUNTRY_ITALY("ITALY", 'I', 'T'),
    SCOPPY_COUNTRY_JAPAN("JAPAN", 'J', 'P'),
    SCOPPY_COUNTRY_KENYA("KENYA", 'K', 'E'),
    SCOPPY_COUNTRY_LATVIA("LATVIA", 'L', 'V'),
    SCOPPY_COUNTRY_LIECHTENSTEIN("LIECHTENSTEIN", 'L', 'I'),
    SCOPPY_COUNTRY_LITHUANIA("LITHUANIA", 'L', 'T'),
    SCOPPY_COUNTRY_LUXEMBOURG("LUXEMBOURG", 'L', 'U'),
    SCOPPY_COUNTRY_MALAYSIA("MALAYSIA", 'M', 'Y'),
    SCOPPY_COUNTRY_MALTA("MALTA", 'M', 'T'),
    SCOPPY_COUNTRY_MEXICO("MEXICO", 'M', 'X'),

    // Netherlands, New Zealand, Nigeria, Norway (N)
    SCOPPY_COUNTRY_NETHERLANDS("NETHERLANDS", 'N', 'L'),
    SCOPPY_COUNTRY_NEW_ZEALAND("NEW ZEALAND", 'N', 'Z'),
    SCOPPY_COUNTRY_NIGERIA("NIGERIA", 'N', 'G'),
    SCOPPY_COUNTRY_NORWAY("NORWAY", 'N', 'O'),

    // Peru, Philippines, Poland, Portugal (P)
    SCOPPY_COUNTRY_PERU("PERU", 'P', 'E'),
    SCOPPY_COUNTRY_PHILIPPINES("PHILIPPINES", 'P', 'H'),
    SCOPPY_COUNTRY_POLAND("POLAND", 'P', 'L'),
    SCOPPY_COUNTRY_PORTUGAL("PORTUGAL", 'P', 'T'),

    SCOPPY_COUNTRY_SINGAPORE("SINGAPORE", 'S', 'G'),
    SCOPPY_COUNTRY_SLOVAKIA("SLOVAKIA", 'S', 'K'),
    SCOPPY_COUNTRY_SLOVENIA("SLOVENIA", 'S', 'I'),
    /**
     * Several pairs differ from the label's first letters: SOUTH AFRICA is 'Z','A', SOUTH KOREA
     * 'K','R' and SWITZERLAND 'C','H'. Every pair in the list is distinct, so a pair matches at
     * most one constant.
     */
    SCOPPY_COUNTRY_SOUTH_AFRICA("SOUTH AFRICA", 'Z', 'A'),
    SCOPPY_COUNTRY_SOUTH_KOREA("SOUTH KOREA", 'K', 'R'),
    SCOPPY_COUNTRY_SPAIN("SPAIN", 'E', 'S'),
    SCOPPY_COUNTRY_SWEDEN("SWEDEN", 'S', 'E'),
    SCOPPY_COUNTRY_SWITZERLAND("SWITZERLAND", 'C', 'H'),
    SCOPPY_COUNTRY_TAIWAN("TAIWAN", 'T', 'W'),
    SCOPPY_COUNTRY_THAILAND("THAILAND", 'T', 'H'),
    SCOPPY_COUNTRY_TURKEY("TURKEY", 'T', 'R'),
    SCOPPY_COUNTRY_UK("UK", 'G', 'B'),
    SCOPPY_COUNTRY_USA("USA", 'U', 'S');

    /**
     * Returned by toString. It may contain spaces, as "CZECH REPUBLIC" does, so it differs from
     * name().
     */
    public final String label;
    /**
     * The first and second code letters are uppercase in every declared constant and are kept
     * apart from the label.
     */
    public final char firstChar;
    public final char secondChar;

    CountryCode(final @NonNull String label, final char firstChar, final char secondChar) {
        this.label = label;
        this.firstChar = firstChar;
        this.secondChar = secondChar;
    }

    @NonNull
    @Override
    public final String toString() {
        return this.label;
    }
}
