/*
 * Named integer codes used in this package as loop starts, network types and charge flags.
 */
package kr.co.lanleno.dmpcontrol;

/** Integer codes 0 to 3. */
public interface IntConstants {

    int CODE_ZERO = 0;

    int CODE_ONE = 1;

    int CODE_TWO = 2;

    int CODE_THREE = 3;
}
