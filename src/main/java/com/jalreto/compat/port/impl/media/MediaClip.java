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
  private static int tempCounter = 100;
  private Vector listeners;
  private MediaPlayer player;
  private File tempFile;

  protected MediaClip()
  {
    this.listeners = new Vector();
  }

  private MediaClip(FileInputStream paramFileInputStream)
  {
    this();
    this.player = new MediaPlayer();
    try
    {
      // Failures are only logged, so the clip can be left with an unprepared player.
      this.player.setDataSource(paramFileInputStream.getFD());
      this.player.prepare();
      return;
    }
    catch (IllegalArgumentException localIllegalArgumentException)
    {
      localIllegalArgumentException.printStackTrace();
      return;
    }
    catch (IllegalStateException localIllegalStateException)
    {
      localIllegalStateException.printStackTrace();
      return;
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      localFileNotFoundException.printStackTrace();
      return;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
  }

  public MediaClip(InputStream paramInputStream, String paramString)
  {
    this();
    try
    {
      // copy the stream into a cache file so MediaPlayer can read it by descriptor
      File localFile = File.createTempFile(Integer.toString(tempCounter++), paramString.substring(paramString.length() - 3, paramString.length()), Host.context.getCacheDir());
      this.tempFile = localFile;
      FileOutputStream localFileOutputStream = new FileOutputStream(this.tempFile);
      byte[] arrayOfByte = new byte[32768];
      while (true)
      {
        // Any read result of zero or less ends the copy, so a stream that returns zero bytes stops
        // early.
        int i = paramInputStream.read(arrayOfByte);
        if (i > 0)
          localFileOutputStream.write(arrayOfByte, 0, i);
        if (i <= 0)
        {
          localFileOutputStream.close();
          this.tempFile.deleteOnExit();
          this.player = new MediaPlayer();
          // The input stream opened here is never closed by this class.
          this.player.setDataSource(new FileInputStream(this.tempFile).getFD());
          this.player.prepare();
          return;
        }
      }
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
  }

  @Override
  public final Control getControl(String paramString)
  {
    return null;
  }

  @Override
  public final void close()
  {
    // Deletes the cache copy but leaves the player alive; call release to free it.
    if (this.tempFile != null)
      this.tempFile.delete();
    this.listeners.clear();
  }

  @Override
  public final void setLoopCount(int paramInt)
  {
    // Only -1 means endless looping; every other count, including counts above one, plays once.
    if (paramInt == -1)
    {
      this.player.setLooping(true);
      return;
    }
    this.player.setLooping(false);
  }

  @Override
  public final void addListener(PlayerListener paramPlayerListener)
  {
    this.listeners.add(paramPlayerListener);
    // The completion callback is registered only once a listener is added.
    this.player.setOnCompletionListener(this);
  }

  public final void release()
  {
    this.player.release();
  }

  @Override
  public final void removeListener(PlayerListener paramPlayerListener)
  {
    this.listeners.remove(paramPlayerListener);
  }

  @Override
  public final String getType()
  {
    return null;
  }

  @Override
  public final long getDuration()
  {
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
    if (this.player.isPlaying())
      this.player.pause();
  }

  @Override
  public final Control[] getControls()
  {
    return null;
  }

  @Override
  public final void onCompletion(MediaPlayer paramMediaPlayer)
  {
    // Listeners are fetched but not called.
    for (int i = 0; i < this.listeners.size(); i++)
      this.listeners.get(i);
  }
}
