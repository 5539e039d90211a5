/*
 * Supplies one short array for each DTMF key, digits 0 to 9 plus star and sharp, and a length
 * value.
 */
package lte.trunk.tapp.media.utils;

public interface IDTMFData {
    int getDtmfLength();

    short[] getDtmfSharp();

    short[] getDtmfStar();

    short[] getDtmf0();

    short[] getDtmf1();

    short[] getDtmf2();

    short[] getDtmf3();

    short[] getDtmf4();

    short[] getDtmf5();

    short[] getDtmf6();

    short[] getDtmf7();

    short[] getDtmf8();

    short[] getDtmf9();
}
