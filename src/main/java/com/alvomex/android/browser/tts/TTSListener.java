package com.alvomex.android.browser.tts;

/**
 * Define TTS listeners.
 */
public interface TTSListener {

	/**
	 * Zero means the utterance completed. Negative codes are reported before anything is spoken.
	 */
	public static final int TTS_OK = 0;

	public static final int TTS_NOT_SUPPORTED_CRISTINE = -1;

	public static final int TTS_NOT_SUPPORTED_DEVICE = -2;

	public static final int TTS_TEXT_NULL = -10;

	public static final int TTS_TEXT_EMPTY = -11;

	/**
	 * Called when the TTS play is completed.
	 *
	 * @param p_iErrCode The error code for listening.
	 */
	void onFinishSpeaking(final int p_iErrCode);
}
