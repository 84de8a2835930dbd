package com.dranora.util;

import com.dranora.ortho.env.Log;

import java.net.URL;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

/**
 * Loads and plays short sound clips.
 */
public final class Sounds
{
	private Sounds()
	{
	}

	/**
	 * @return the clip loaded from the URL, opened and ready to play, or null if it cannot be
	 *         loaded (e.g. no sound device)
	 */
	public static Clip loadSound(URL url)
	{
		AudioInputStream stream = null;
		try
		{
			stream = AudioSystem.getAudioInputStream(url);
			Clip clip = AudioSystem.getClip();
			clip.open(stream);
			return clip;
		}
		catch (Exception ex)
		{
			Log.reportError("Sounds.loadSound(" + url + ") failed: " + ex);
			return null;
		}
		finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (Exception ex)
				{
					// Nothing more to do
				}
			}
		}
	}

	/**
	 * Plays the clip from its start.
	 */
	public static void playSound(Clip clip)
	{
		clip.stop();
		clip.setFramePosition(0);
		clip.start();
	}
}
