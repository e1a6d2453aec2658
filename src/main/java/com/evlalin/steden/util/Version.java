/*
 * Wraps a dotted numeric version string that is checked when the object is built and compares
 * versions part by part as numbers. equals and hashCode follow that comparison, so "1.0" and "1"
 * are equal and share a hash. compareTo casts its argument and throws ClassCastException for
 * anything that is not a Version.
 */
package com.evlalin.steden.util;

public class Version implements Comparable
{
    private String version;

    public final String getVersion()
    {
        return this.version;
    }

    public Version(String version)
    {
        if (version == null)
            throw new IllegalArgumentException("Version can not be null");
        // Accepts digits separated by single dots: "1.2.3" passes, while "1..2", "1." and "v1"
        // throw.
        if (!version.matches("[0-9]+(\\.[0-9]+)*"))
            throw new IllegalArgumentException("Invalid version format");
        this.version = version;
    }

    @Override
    public int compareTo(Object anotherVersion) {
        return compareVersion((Version) anotherVersion);
    }

    public int compareVersion(Version otherVersion){
        if (otherVersion == null)
        {
            // A null version sorts below any version.
            return 1;
        }
        String[] thisParts = this.getVersion().split("\\.");
        String[] thatParts = otherVersion.getVersion().split("\\.");
        int length = Math.max(thisParts.length, thatParts.length);

        // missing parts of the shorter version count as zero
        for (int i = 0; i < length; i++)
        {
            // Comparison is numeric: "1.2" against "1.10" compares 2 with 10 and returns -1. A
            // part too long for an int throws NumberFormatException.
            int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0;
            int thatPart =  i < thatParts.length ? Integer.parseInt(thatParts[i]) : 0;

            if (thisPart < thatPart)
            {
                return -1;
            }

            if (thisPart > thatPart)
            {
                return 1;
            }
        }

        return 0;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // "1.0" equals "1", and hashCode below matches that.
        return compareVersion((Version) o) == 0;
    }

    @Override
    public int hashCode()
    {
        // Trailing zero parts are left out, as compareVersion counts missing parts as zero.
        String[] parts = this.getVersion().split("\\.");
        int length = parts.length;
        // Keeps at least one part, so "0.0" hashes like "0". For example, "1.0.0" trims to one
        // part and hashes to 1, the same as "1".
        while (length > 1 && Integer.parseInt(parts[length - 1]) == 0)
        {
            length--;
        }
        int hash = 0;
        for (int i = 0; i < length; i++)
        {
            hash = 31 * hash + Integer.parseInt(parts[i]);
        }
        return hash;
    }
}
