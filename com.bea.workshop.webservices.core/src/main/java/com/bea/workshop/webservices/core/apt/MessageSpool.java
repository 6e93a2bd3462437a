/*
 * Wraps an apt Messager. Messages without a source position pass straight through, while
 * positioned ones are held back, grouped by severity. writeMessages later replays to a target
 * messager only the held messages whose position file is a given workspace file. Replay goes in
 * severity declaration order (Error, Notice, Warning), and within each level in the order
 * positions were first logged. Nothing is removed on replay, so each call can replay messages
 * again for another file.
 */
package com.bea.workshop.webservices.core.apt;

import com.sun.mirror.apt.Messager;
import com.sun.mirror.util.SourcePosition;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;

public class MessageSpool implements Messager
{
  /**
   * Receives only the messages that have no position; positioned ones go to _positionedMsgs
   * instead.
   */
  private Messager _messager;

  public MessageSpool(Messager messager)
  {
    _messager = messager;
  }

  public void printError(String string)
  {
    _messager.printError(string);
  }

  public void printError(SourcePosition sourcePosition, String string)
  {
    // Not printed now; the message waits in the Error bucket until writeMessages.
    Level.Error.logMessage(_positionedMsgs, sourcePosition, string);
  }

  public void printNotice(String string)
  {
    _messager.printNotice(string);
  }

  public void printNotice(SourcePosition sourcePosition, String string)
  {
    Level.Notice.logMessage(_positionedMsgs, sourcePosition, string);
  }

  public void printWarning(String string)
  {
    _messager.printWarning(string);
  }

  public void printWarning(SourcePosition sourcePosition, String string)
  {
    Level.Warning.logMessage(_positionedMsgs, sourcePosition, string);
  }
  
  public void writeMessages(Messager target, IFile file)
  {
    // Iterating values() fixes the replay order at Error, then Notice, then Warning.
    for (Level l : Level.values())
      l.writeMessages(target, _positionedMsgs, file);
  }
  
  /**
   * Each constant overrides write to call the matching Messager method, so storing and replaying
   * share one path per severity.
   */
  private enum Level
  {
    Error {
      public void write(Messager messager, SourcePosition sourcePosition, String string)
      {
        messager.printError(sourcePosition, string);
      }
    },
    Notice {
      public void write(Messager messager, SourcePosition sourcePosition, String string)
      {
        messager.printNotice(sourcePosition, string);
      }
    },
    Warning {
      public void write(Messager messager, SourcePosition sourcePosition, String string)
      {
        messager.printWarning(sourcePosition, string);
      }
    };
    
    public abstract void write(Messager messager, SourcePosition sourcePosition, String string);
    
    public void logMessage(Map<Level, Map<SourcePosition, String>> messages, SourcePosition position, String message)
    {
      Map<SourcePosition, String> bucket = messages.get(this);
      // The bucket is created on the first message of this level; a level that never logged has no
      // entry, and writeMessages skips it.
      if (bucket == null)
      {
        bucket = new LinkedHashMap<SourcePosition, String>();
        messages.put(this, bucket);
      }
      // A second message at the same position and level replaces the first, but keeps the first
      // one's slot in the LinkedHashMap order.
      bucket.put(position, message);
    }
    
    public void writeMessages(Messager messager, Map<Level, Map<SourcePosition, String>> messages, IFile file)
    {
      Map<SourcePosition, String> bucket = messages.get(this);
      if (bucket == null)
        return;
      for (SourcePosition sn : bucket.keySet())
      {
        File f = sn.file();
        // Positions with no file are skipped. Otherwise the java.io.File is compared with the
        // workspace file's filesystem location, so a message in /p/src/A.java replays only for the
        // IFile located at that same path.
        if (f != null && f.equals(file.getLocation().toFile()))
        {
          write(messager, sn, bucket.get(sn));
        }
      }
    }
  }

  /**
   * Maps each level to its own position-to-message bucket.
   */
  private Map<Level, Map<SourcePosition, String>> _positionedMsgs = new HashMap<Level, Map<SourcePosition, String>>();
}
