package com.norlator.util.os;

/**
 * OSFamily is a subset of "os.name"</br>
 * This class is created for internal purposes and may be confusing.</br>
 * The System Property "os.name" is much more consistent (e.g. different versions of windows are distinguishable).</br>
 * "linux" is replaced by this enum type's member "LINUX" for example.</br>
 * Here only a small set of operating systems is possible.</br>
 * Other operating systems may work but are not listed here.
 */
public enum OSFamily
{
    UNKNOWN,
    MAC,
    LINUX,
    WINDOWS,
    SOLARIS,
    FREEBSD,
    OPENBSD,
    WINDOWSCE;

    /**
     * The listed names map back to the same constant through OSUtil.parseName. FREEBSD, OPENBSD
     * and WINDOWSCE print as "unknown".
     */
    public String toString()
    {
        switch (this)
        {

            case MAC:
                return "macosx";
            case LINUX:
                return "linux";
            case WINDOWS:
                return "win32";
            case SOLARIS:
                return "sunos";
            case UNKNOWN:
            default:
                return "unknown";
        }
    }
}
