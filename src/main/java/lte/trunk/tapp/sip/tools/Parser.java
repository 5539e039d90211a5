package lte.trunk.tapp.sip.tools;

/**
 * Reads a text word by word. Words are separated by blanks (space, tab, CR, LF).
 */
public class Parser
{
    protected String mStr;

    protected int mIndex;

    public Parser(String str)
    {
        mStr = (str == null) ? "" : str;
        mIndex = 0;
    }

    /**
     * Skips blanks, then one word, then the blanks after it.
     */
    public Parser skipStrings()
    {
        skipBlanks();
        while (mIndex < mStr.length() && !isBlank(mStr.charAt(mIndex)))
        {
            mIndex++;
        }
        skipBlanks();
        return this;
    }

    /**
     * Returns the next word, or null at the end of the text.
     */
    public String getString()
    {
        skipBlanks();
        int begin = mIndex;
        while (mIndex < mStr.length() && !isBlank(mStr.charAt(mIndex)))
        {
            mIndex++;
        }
        return (begin == mIndex) ? null : mStr.substring(begin, mIndex);
    }

    private void skipBlanks()
    {
        while (mIndex < mStr.length() && isBlank(mStr.charAt(mIndex)))
        {
            mIndex++;
        }
    }

    private static boolean isBlank(char c)
    {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }
}
