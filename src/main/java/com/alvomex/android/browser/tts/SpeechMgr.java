package com.alvomex.android.browser.tts;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

/**
 * Manages the text-to-speech engine used for guidance.
 */
public class SpeechMgr {
	/**
	 * The voice ids reuse these language values, so a voice id and its language id are
	 * interchangeable.
	 */
	public static final int LANGUAGE_FRENCH  = 1;
	public static final int LANGUAGE_ENGLISH = 2;
	
	//Guidance Voices
	public static final int GUIDANCE_VOICE_UNDEF = -1;
	public static final int GUIDANCE_VOICE_FRENCH  = LANGUAGE_FRENCH;
	public static final int GUIDANCE_VOICE_ENGLISH = LANGUAGE_ENGLISH;

	
	/**
	 * Created lazily by sharedManager; every caller shares this one instance.
	 */
	private static SpeechMgr m_sSpeechMgr = null;
	private static final Object lock = new Object();
	private static final String TAG = "SpeechMgr";
		
	private TextToSpeech m_Tts = null;

	//Define the currently loaded Voice
	private int m_CurrentVoice = GUIDANCE_VOICE_ENGLISH;
	
	//Define the request Voice
	private int m_RequestVoice = GUIDANCE_VOICE_ENGLISH;

	private boolean m_IsTtsSupported = true;
	private volatile boolean m_IsTtsReady = false;
	private TTSListener m_TTSListener = null;
	
	private Context _appContext = null;
	
	/**
	 * Singleton function
	 * @return the singleton Speech sub-system manager
	 */
	public static SpeechMgr sharedManager() {
		// Tested once outside the lock so later calls skip synchronization, and again inside it so
		// two threads racing on the first call still create only one instance.
		if(m_sSpeechMgr == null) {
			synchronized(lock) {
				if(m_sSpeechMgr == null) {
					m_sSpeechMgr = new SpeechMgr();
				}
			}
		}
		return m_sSpeechMgr;
	}
	
	/**
	 * start passes this context to the TextToSpeech constructor, so it has to be set before start
	 * is called.
	 */
	public void setAppContext(final Context p_appContext) {
		_appContext = p_appContext;
	}
	
	/**
	 * Start the TTS.
	 * 
	 * @param nVoiceId The default voice Id.
	 */
	public final void start(int nVoiceId) {
			m_RequestVoice = nVoiceId;
			// No real voice id equals GUIDANCE_VOICE_UNDEF, so the requested voice is applied once
			// the engine reports init, unless the request is itself GUIDANCE_VOICE_UNDEF.
			m_CurrentVoice = GUIDANCE_VOICE_UNDEF;
			m_IsTtsReady = false;
			
			// Engine init completes asynchronously; the language is set later in
			// TtsInitListenerImpl.onInit.
			m_Tts = new TextToSpeech(_appContext, new TtsInitListenerImpl());
			m_Tts.setOnUtteranceCompletedListener(new OnUtteranceCompletedListenerImpl());
	}

	/**
	 * Stop speaking.
	 */
	public final void stop() {
			if (m_Tts != null) {
				try {
					m_Tts.stop();
				} catch(Exception exc) {
					exc.printStackTrace();
				}
			}
	}
	
	/**
	 * Shutdown step
	 */
	public final void shutdown() {
			if (m_Tts != null) {
				try {
					m_Tts.stop();
					m_Tts.shutdown();
				} catch(Exception exc) {
					exc.printStackTrace();
				}
				m_Tts = null;
				m_IsTtsReady = false;
			}
	}

	/**
	 * Change the voice.
	 * 
	 * @param nVoice The voice to change
	 */
	public final void changeVoice(int nVoice) {
		// The request is kept even when it cannot be applied yet; it is retried on the next speak
		// and on init.
		m_RequestVoice = nVoice;
		changeVoiceIfNecessary();
	}

	/**
	 * Registers a sound file to be played for the given text.
	 *
	 * @param waveId
	 * @param waveFileName
	 */
	public final void registerWave(String waveId, String waveFileName) {
			// Calls made before start are ignored.
			if (m_Tts == null)
				return;
			m_Tts.addSpeech(waveId, waveFileName);
	} 

	
	final public void speak(final String p_text, final boolean p_isQueuingSpk)
	{
		speak(p_text, p_isQueuingSpk, null);
	}
	
	
	/**
	 * Speak the text with defined voice.
	 * Can speak a registered wave for recorded sound data.
	 * 
	 * @param p_text The text to be spoke
	 * @param p_isQueuingSpk true to flush the queue, false to add to it.
	 * @param p_Liseter The listener to use to notify the finish event.
	 */
	public final void speak(final String p_text, final boolean p_isQueuingSpk, final TTSListener p_Liseter) {

		// Check null and size of string cannot be null or 0 length
		int errNo = TTSListener.TTS_OK;
		// Checks run in this order, so null text is reported before a missing engine. Any error
		// reaches the listener at once and nothing is spoken.
		if (p_text == null) 
			errNo =TTSListener.TTS_TEXT_NULL;  
		else if (p_text.length() == 0) 
			errNo = TTSListener.TTS_TEXT_EMPTY;  
		else if (m_Tts == null) {
			// A missing engine counts as a device error while TTS is still marked supported, and
			// as TTS_NOT_SUPPORTED_CRISTINE once init or language selection has failed.
			if (m_IsTtsSupported) {
				Log.e(TAG, "[SpeechMgr]The Speech engine is not started.");
				errNo = TTSListener.TTS_NOT_SUPPORTED_DEVICE;  
			} else {
				Log.e(TAG, "[SpeechMgr]TTS is not supported.");
				errNo = TTSListener.TTS_NOT_SUPPORTED_CRISTINE;  
			}
		}
		if (errNo != TTSListener.TTS_OK) {
			if (p_Liseter != null) {
				p_Liseter.onFinishSpeaking(errNo);
			}
			return;
		}

			changeVoiceIfNecessary();
			if (m_Tts == null) {
				Log.e(TAG, "[SpeechMgr]TTS is not supported.");
				if (p_Liseter != null) {
					p_Liseter.onFinishSpeaking(TTSListener.TTS_NOT_SUPPORTED_CRISTINE);
				}
				return;
			}
			
			// Only one listener is held. A new speak replaces one still waiting, and the replaced
			// listener is never notified.
			m_TTSListener = p_Liseter;
			
			//Need to speak
			HashMap<String, String> map = null;
			// Without a listener the params stay null, so the utterance uses the engine's default
			// stream and raises no completion callback.
			if(m_TTSListener != null) {
				map = new HashMap<String, String>();
				map.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
				map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "CRISTINE"); // An utterance id is needed for the completion callback

				m_Tts.setOnUtteranceCompletedListener(new OnUtteranceCompletedListenerImpl());
			}

			// true flushes the queue and interrupts current speech; false appends to it.
			int queueMode = p_isQueuingSpk ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD;
			m_Tts.speak(p_text, queueMode, map);
	}
		
	/**
	 * Check the if TTS if speaking.
	 * 
	 * @return m_Tts.isSpeaking()
	 */
	public final boolean isSpeaking(){
		return m_Tts == null ? false : m_Tts.isSpeaking();
	}
	
	/**
	 * Change voice.
	 */
	private final void changeVoiceIfNecessary() {

			// Skips setLanguage when the requested voice is already loaded, so repeated speak
			// calls do not reset it.
			if(m_RequestVoice == m_CurrentVoice) {
				return;
			}
			
			if (m_Tts != null) {
				// An id other than French or English keeps LANG_NOT_SUPPORTED, which disables TTS
				// and shuts the engine down.
				int nLangStatus = TextToSpeech.LANG_NOT_SUPPORTED;
				switch(m_RequestVoice) {
				case GUIDANCE_VOICE_FRENCH:
					nLangStatus = m_Tts.setLanguage(Locale.FRANCE);
					break;
				case GUIDANCE_VOICE_ENGLISH:
					nLangStatus = m_Tts.setLanguage(Locale.US);
					break;
				default: break;
				}
				
				// Every other status, including country or variant availability, counts as
				// success.
				if(nLangStatus == TextToSpeech.LANG_MISSING_DATA || nLangStatus == TextToSpeech.LANG_NOT_SUPPORTED) {
					// Before init the engine refuses every language; the request is retried on init.
					if (m_IsTtsReady) {
						Log.e(TAG, "[SpeechMgr]Language is not available.");
						m_IsTtsSupported = false;
						shutdown();
					}
				} else {
					m_CurrentVoice = m_RequestVoice;
				}
			}

	}

	/**
	 * On failure TTS is marked unsupported and the engine shut down. On success the pending voice
	 * request is applied.
	 */
	private class TtsInitListenerImpl implements TextToSpeech.OnInitListener {
		@Override
		public void onInit(final int p_iStatus) {
			// TTS is initialized
			if (p_iStatus != TextToSpeech.SUCCESS) {
				Log.e(TAG, "[SpeechMgr]Could not initialize TextToSpeech.");
				m_IsTtsSupported = false;
				shutdown();
			} else {
				m_IsTtsReady = true;
				changeVoiceIfNecessary();
			} // End - if (p_iStatus != TextToSpeech.SUCCESS)
		}
	}


	private class OnUtteranceCompletedListenerImpl implements TextToSpeech.OnUtteranceCompletedListener {
		@Override
		public void onUtteranceCompleted(String utteranceId) {
			// The utterance id is not checked, so any completion notifies the current listener.
			if (m_TTSListener != null) {
				m_TTSListener.onFinishSpeaking(TTSListener.TTS_OK);
			}
			// Cleared after notifying, so each listener receives at most one completion callback.
			m_TTSListener = null;
		}
	}

	/**
	 * Clears only when the given listener is the one held, so a caller cannot detach a listener
	 * set by a later speak.
	 */
	public void resetTTSListener(final TTSListener p_lis) {
		if (m_TTSListener == p_lis)
			m_TTSListener = null;
	}
}
