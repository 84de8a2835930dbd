/*
 * Samples the JVM's thread count and its free and total heap memory, and appends each sample as a
 * tab-separated line to Leaks.txt in the user directory. Constructing a detector wipes the file
 * and writes a header line. run then writes a sample every 30 seconds until its thread is
 * interrupted, and writes one last sample before returning.
 */
package com.dranora.util;

import com.pellarix.os.OS;
import com.dranora.env.i18n.DateFormatStyle;
import com.dranora.env.i18n.LocaleFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

public class LeakDetector implements Runnable {

   private static final File LEAKS_FILE = new File(OS.getUserDir(), "Leaks.txt");
   /**
    * 2 * 60 * 1000 / 4 = 30000 ms, so one record is written every 30 seconds.
    */
   private static final long REPEAT_TIME = 2 * 60 * 1000 / 4;

   public LeakDetector() {
      reset();
   }
   
   public static void main(String[] ag) {
      LeakDetector leakDetector = new LeakDetector();
      Thread t = new Thread(leakDetector, "LeakDetector");
      t.start();
   }
   
   /**
    * Deletes any earlier log and then writes the header. The delete result is not checked, so if
    * deletion fails the header is appended to the old content.
    */
   public void reset() {
      if (LEAKS_FILE.exists()) {
         LEAKS_FILE.delete();
      }
      dumpRecord("Date\tTime\tThreads\tFreeMem\tTotMem");
   }
   
   public void run() {

      try {

         // Only an interrupt during the sleep ends this loop.
         while (true) {
            dumpRecord(getDumpString());            
            Thread.sleep(REPEAT_TIME);
         }
      } catch (InterruptedException ex) {
          // Interrupted: write a final record and finish
      }
      dumpRecord(getDumpString());
   }

   private String getDumpString() {
      StringBuilder buff = new StringBuilder();

      // Collect the Data
      Runtime run = Runtime.getRuntime();


      LocaleFactory factory = LocaleFactory.getLanguageInstance();
      // The timestamp uses medium date and time styles from the language-specific locale factory.
      String dateTimeString = factory.getDateTimeInstance(DateFormatStyle.MEDIUM, DateFormatStyle.MEDIUM).format(new Date());
      buff.append(dateTimeString);

      buff.append("\t");
      buff.append(Thread.activeCount());

      buff.append("\t");
      buff.append(run.freeMemory());

      buff.append("\t");
      buff.append(run.totalMemory());

      return buff.toString();

   }

   private void dumpRecord(String content) {
        PrintStream ps = null;
        FileOutputStream fos = null;
        try {

            // Opens the file in append mode for each record and closes it again, so it is never
            // held open between samples. If the file cannot be opened, that record is dropped
            // without notice.
            fos = new FileOutputStream(LEAKS_FILE, true);
            ps = new PrintStream(fos);
            ps.println(content);

        } catch (FileNotFoundException ex) {
            // Ignore a missing or unwritable file
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception e) {
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            }
        }

    }

}
