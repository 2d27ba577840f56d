package com.norlator.util.os;

/**
 * Architecture is the combination of hardware architecture and kernel type</br>
 * (therefore in the kernel-type/maschine tuple only the maschine is a part of this type).</br>
 * Here only a small set of architectures is possible.</br>
 * Other Architectures may work but are not listed here.
 */
public enum Architecture
{
    UNKNOWN,
    X86,
    X86_64;

    /**
     * These strings are accepted back by OSUtil.parseArchitecture and map to the same constant.
     */
    public String toString()
    {
        switch (this)
        {
            case X86:
                return "x86";
            case X86_64:
                return "x86_64";
            case UNKNOWN:
            default:
                return "unknown";
        }
    }
}
