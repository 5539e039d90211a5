package lte.trunk.tapp.media.utils;

/**
 * The DTMF tones as 16-bit PCM at 16 kHz (see DtmfPcmData8K).
 */
public class DtmfPcmData16K extends DtmfPcmData8K
{
    public DtmfPcmData16K()
    {
        super(16000);
    }
}
