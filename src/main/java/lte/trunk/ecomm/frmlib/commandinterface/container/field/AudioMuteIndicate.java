/*
 * Holds the audio mute state as an int, AUDIO_MUTE (1) or AUDIO_NORMAL (0), starting at
 * AUDIO_NORMAL. The field is always reported as present, and clone is a plain field copy.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.field;

import lte.trunk.ecomm.common.video.utils.StringUtil;

/**
 * 音频mute状态枚举指示
 *
 */

public class AudioMuteIndicate extends BaseField {
    /**
     * Mute状态，静音。
     */
    public static final int AUDIO_MUTE = 1;
    /**
     * Mute状态，非静音。
     */
    public static final int AUDIO_NORMAL = 0;
    private int audioMute = AUDIO_NORMAL;

    public int getAudioMute() {
        return audioMute;
    }

    public void setAudioMute(int audioMute) {
        // The value is not checked against the two constants, so for example 2 is kept as is.
        this.audioMute = audioMute;
    }

    @Override
    public boolean hasValue() {
        // There is no unset state, so the field counts as present even when left at the default 0.
        return true;
    }

    @Override
    public AudioMuteIndicate clone() throws CloneNotSupportedException {
        return (AudioMuteIndicate) super.clone();
    }

    @Override
    public String toString() {
        return "AudioMuteIndicate{" +
                "audioMute=" + audioMute +
                '}';
    }

    @Override
    public String validFieldsToString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("AudioMuteIndicate{");
        StringUtil.append(stringBuilder, "audioMute", audioMute);
        return StringUtil.validFieldsToString(stringBuilder);
    }
}
