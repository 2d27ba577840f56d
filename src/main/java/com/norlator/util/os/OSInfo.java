/*
 * Pairs an OSFamily with an Architecture as a value object and renders it as "family-arch" text,
 * while parsing such text is handed to OSUtil.parse. Equality and hashing look only at the two
 * enum fields, so any instance holding both UNKNOWN values equals the UNKNOWN constant.
 */
package com.norlator.util.os;

/**
 * OSInfo is the combination of operating system name and architecture
 */
public class OSInfo
{

    public final static OSInfo UNKNOWN = new OSInfo(OSFamily.UNKNOWN, Architecture.UNKNOWN);
    private final Architecture architecture;
    private final OSFamily osFamily;

    public OSInfo(OSFamily os, Architecture arch)
    {
        this.osFamily = os;
        this.architecture = arch;
    }

    public Architecture getArchitecture()
    {
        return architecture;
    }

    public OSFamily getOsFamily()
    {
        return osFamily;
    }

    public String toString(String divider)
    {
        // The two checks agree for non-null fields; "unknown" is returned only when both parts are
        // unknown, so LINUX with an unknown architecture still prints "linux-unknown".
        if (UNKNOWN.equals(this) || OSFamily.UNKNOWN.equals(osFamily) && Architecture.UNKNOWN.equals(architecture))
        {
            return "unknown";
        }

        // OSFamily.toString falls back to "unknown" for FREEBSD, OPENBSD and WINDOWSCE, so FREEBSD
        // on X86 prints "unknown-x86".
        return osFamily.toString() + divider + architecture.toString();
    }

    public String toString()
    {
        return toString("-");
    }

    public static OSInfo parse(String version)
    {
        return OSUtil.parse(version);
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((architecture == null) ? 0 : architecture.hashCode());
        result = prime * result + ((osFamily == null) ? 0 : osFamily.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        OSInfo other = (OSInfo) obj;
        // Identity comparison is enough because enum constants are singletons.
        if (architecture != other.architecture)
            return false;
        if (osFamily != other.osFamily)
            return false;
        return true;
    }

}
