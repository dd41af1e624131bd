/*
 * Three fixed integer identifiers, 0 to 2, for choosing sprite sheets.
 */
package ch.weltarel.swissjass;

public interface SpriteSheets
{
    int TAFEL_ID = 0;
    int TAFEL_GROSS_ID = 1;
    int TEPPICH_ID = 2;
}
