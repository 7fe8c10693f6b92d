/*
 * Gates algorithms on the FIPS-only setting: kind 1 with fipsOnly true gives false, and every
 * other case gives true.
 */
package fips

object FipsCheck {
    /** A setting: true when only FIPS-validated algorithms may be used. */
    @JvmField
    var fipsOnly = false

    /** Kind 1 is an algorithm with no FIPS implementation, refused in FIPS-only mode. */
    @JvmStatic
    fun allows(kind: Int) = kind != 1 || !fipsOnly
}
