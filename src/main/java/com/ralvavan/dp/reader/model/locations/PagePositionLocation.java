/*
 * Identifies a page by three numbers (section, spread and page in the spread) and compares by
 * value. Two separately built positions with the same numbers are therefore equal and can be used
 * as map keys.
 */
package com.ralvavan.dp.reader.model.locations;

/**
 * A page given by its section (article), spread in the section and page in the spread.
 */
public class PagePositionLocation extends ReaderLocation {

    private final int _numSection;
    private final int _numSpread;
    private final int _numPage;

    public PagePositionLocation(int numSection, int numSpread, int numPage) {
        _numSection = numSection;
        _numSpread = numSpread;
        _numPage = numPage;
    }

    public int getNumSection() {
        return _numSection;
    }

    public int getNumSpread() {
        return _numSpread;
    }

    public int getNumPage() {
        return _numPage;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PagePositionLocation)) {
            return false;
        }
        PagePositionLocation other = (PagePositionLocation) o;
        return _numSection == other._numSection && _numSpread == other._numSpread && _numPage == other._numPage;
    }

    @Override
    public int hashCode() {
        // Mixes the three numbers with the multiplier 31; for example 2/3/1 gives (2*31+3)*31+1 =
        // 2016.
        return (_numSection * 31 + _numSpread) * 31 + _numPage;
    }

    @Override
    public String toString() {
        // Prints as section/spread/page, for example "2/3/1".
        return _numSection + "/" + _numSpread + "/" + _numPage;
    }
}
