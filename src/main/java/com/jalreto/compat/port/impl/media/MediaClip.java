/*
 * Plays audio for the ToneDevice interface through an Android MediaPlayer. The public constructor
 * copies the input stream into a cache file, opens that file by descriptor and prepares the
 * player, so start can follow construction directly. Playback calls map onto MediaPlayer: start
 * plays, stop pauses, and looping, duration and position pass through, while several queries
 * return fixed values. Listeners are kept in a vector; close removes the cache file and release
 * frees the player.
 */
package com.jalreto.compat.port.impl.media;

import android.media.MediaPlayer;

import com.jalreto.compat.api.core.app.Host;
import com.jalreto.client.compat.midp.media.Control;
import com.jalreto.client.compat.midp.media.PlayerListener;
import com.jalreto.client.compat.midp.media.ToneDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class MediaClip
  implements MediaPlayer.OnCompletionListener, ToneDevice
{
  /**
   * Starts at 100 so the temp-file prefix built from it always has the three characters
   * File.createTempFile requires; all clips share it, and each stream constructor adds one.
   */
  private static int tempCounter = 100;
  private Vector listeners;
  private MediaPlayer player;
  private File tempFile;

  protected MediaClip()
  {
    this.listeners = new Vector();
  }

  /**
   * Prepares a player straight from an already open file's descriptor; any failure is printed, and
   * construction still completes.
   */
  private MediaClip(FileInputStream input)
  {
    this();
    this.player = new MediaPlayer();
    try
    {
      this.player.setDataSource(input.getFD());
      this.player.prepare();
      return;
    }
    catch (IllegalArgumentException e)
    {
      e.printStackTrace();
      return;
    }
    catch (IllegalStateException e)
    {
      e.printStackTrace();
      return;
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
      return;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public MediaClip(InputStream input, String contentTypeHint)
  {
    // The hint must have at least three characters because its last three become the temp-file
    // suffix, so "audio/mpeg" gives "peg". A shorter hint makes substring throw
    // StringIndexOutOfBoundsException, which is not caught here.
    this();
    try
    {
      // copy the stream into a cache file so MediaPlayer can read it by descriptor
      this.tempFile = File.createTempFile(Integer.toString(tempCounter++), contentTypeHint.substring(contentTypeHint.length() - 3, contentTypeHint.length()), Host.context.getCacheDir());
      FileOutputStream output = new FileOutputStream(this.tempFile);
      byte[] buffer = new byte[32768];
      while (true)
      {
        int count = input.read(buffer);
        if (count > 0)
          output.write(buffer, 0, count);
        // read returns -1 at end of stream, which ends the copy, and the output is closed before
        // MediaPlayer opens the file so every copied byte is on disk.
        if (count <= 0)
        {
          output.close();
          // Marks the file for removal when the VM exits, in addition to the delete in close.
          this.tempFile.deleteOnExit();
          this.player = new MediaPlayer();
          this.player.setDataSource(new FileInputStream(this.tempFile).getFD());
          this.player.prepare();
          return;
        }
      }
    }
    catch (IOException e)
    {
      // An IOException is printed and swallowed, so construction completes even when the copy or
      // prepare fails.
      e.printStackTrace();
    }
  }

  @Override
  public final Control getControl(String controlType)
  {
    return null;
  }

  /**
   * Deletes the cache file and drops the listeners but leaves the player allocated; release frees
   * it.
   */
  @Override
  public final void close()
  {
    if (this.tempFile != null)
      this.tempFile.delete();
    this.listeners.clear();
  }

  @Override
  public final void setLoopCount(int count)
  {
    // Only -1 turns on endless looping; any other count, such as 0 or 3, plays once without
    // looping.
    if (count == -1)
    {
      this.player.setLooping(true);
      return;
    }
    this.player.setLooping(false);
  }

  @Override
  public final void addListener(PlayerListener listener)
  {
    this.listeners.add(listener);
    // Registering the clip again on each add is harmless, since MediaPlayer holds a single
    // completion listener.
    this.player.setOnCompletionListener(this);
  }

  public final void release()
  {
    this.player.release();
  }

  @Override
  public final void removeListener(PlayerListener listener)
  {
    this.listeners.remove(listener);
  }

  @Override
  public final String getType()
  {
    return null;
  }

  @Override
  public final long getDuration()
  {
    // MediaPlayer reports duration in milliseconds.
    return this.player.getDuration();
  }

  @Override
  public final long getMediaTime()
  {
    return this.player.getCurrentPosition();
  }

  @Override
  public final int getState()
  {
    return 0;
  }

  /**
   * The player is prepared when the clip is built, so there is nothing left to realize.
   */
  @Override
  public final void realize()
  {
  }

  @Override
  public final void prefetch()
  {
  }

  @Override
  public final void deallocate()
  {
  }

  @Override
  public final long getLatency()
  {
    return 0L;
  }

  @Override
  public final void start()
  {
    this.player.start();
  }

  @Override
  public final void stop()
  {
    // pause runs only while playing, so stopping an idle or finished clip leaves the player's
    // state unchanged.
    if (this.player.isPlaying())
      this.player.pause();
  }

  @Override
  public final Control[] getControls()
  {
    return null;
  }

  @Override
  public final void onCompletion(MediaPlayer mediaPlayer)
  {
    for (int i = 0; i < this.listeners.size(); i++)
      this.listeners.get(i);
  }
}
