/*
 * Maps the "os.name" and "os.arch" system properties, or a "family-arch" string, to OSFamily and
 * Architecture values by lower-casing the text and matching prefixes and suffixes. The host's
 * values are computed once, when the class is initialized, and the getters and predicates only
 * read those static fields.
 */
package com.norlator.util.os;

import java.util.Locale;

public class OSUtil
{
    /**
     * Evaluated once at class initialization, so the host values never change afterwards.
     */
    private static final OSFamily osFamily = parseName(System.getProperty("os.name"));
    private static final Architecture osArch = parseArchitecture(System.getProperty("os.arch"));
    private static final OSInfo osInfo = new OSInfo(osFamily, osArch);

    public static OSFamily parseName(String osName)
    {
        osName = osName.toLowerCase(Locale.ENGLISH).trim();

        if (osName.startsWith("linux"))
        {
            return OSFamily.LINUX;
        }

        if (osName.startsWith("mac") || osName.startsWith("darwin") || osName.equals("macosx"))
        {
            return OSFamily.MAC;
        }

        // This must be tested before the plain "windows" prefix below, which would otherwise also
        // match "windows ce" and return WINDOWS.
        if (osName.startsWith("windows ce"))
        {
            return OSFamily.WINDOWSCE;
        }

        if (osName.startsWith("windows") || osName.equals("win32"))
        {
            return OSFamily.WINDOWS;
        }

        if (osName.startsWith("solaris") || osName.startsWith("sunos"))
        {
            return OSFamily.SOLARIS;
        }

        if (osName.startsWith("freebsd"))
        {
            return OSFamily.FREEBSD;
        }
        if (osName.startsWith("openbsd"))
        {
            return OSFamily.OPENBSD;
        }

        return OSFamily.UNKNOWN;
    }

    public static Architecture parseArchitecture(String osArch)
    {
        osArch = osArch.toLowerCase(Locale.ENGLISH);
        // Because && binds tighter than ||, this accepts either i?86 names such as "i386" or
        // "i686", or exactly "x86".
        if (osArch.startsWith("i") && osArch.endsWith("86") || osArch.equals("x86"))
        {
            return Architecture.X86;
        }
        // Any other name ending in "64" counts as X86_64, e.g. "amd64" or "x86_64".
        if (osArch.endsWith("64"))
        {
            return Architecture.X86_64;
        }

        return Architecture.UNKNOWN;
    }

    public static OSInfo parse(String string)
    {
        // Exactly one dash is required: "linux-amd64" gives LINUX on X86_64, while "linux" or
        // "linux-" (trailing empty parts are dropped) yields OSInfo.UNKNOWN.
        String[] split = string.split("-");
        if (split.length != 2)
        {
            return OSInfo.UNKNOWN;
        }
        OSFamily name = parseName(split[0]);
        Architecture arch = parseArchitecture(split[1]);

        return new OSInfo(name, arch);
    }

    public static final OSFamily getFamily()
    {
        return OSUtil.osFamily;
    }

    public static final boolean isMac()
    {
        if (osFamily == OSFamily.MAC)
        {
            return true;
        }
        return false;
    }

    public static final boolean isWindows()
    {
        // Windows CE counts as Windows here, unlike in parseName where it is a separate family.
        if (osFamily == OSFamily.WINDOWS || osFamily == OSFamily.WINDOWSCE)
        {
            return true;
        }
        return false;
    }

    public static Architecture getArchitecture()
    {
        return OSUtil.osArch;
    }

    public static OSInfo getInfo()
    {
        return OSUtil.osInfo;
    }
}
