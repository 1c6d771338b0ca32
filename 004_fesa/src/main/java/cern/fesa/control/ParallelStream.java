package cern.fesa.control;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * Drains one stream of a child process on its own thread and writes each line to the log (and so
 * to the console the plug-in attaches to it), so the child never blocks on a full pipe.
 */
public class ParallelStream extends Thread {
  private static final Logger LOGGER = Logger.getLogger(ParallelStream.class);
  private final InputStream stream;

  public ParallelStream(InputStream stream) {
    this.stream = stream;
    setDaemon(true);
  }

  @Override
  public void run() {
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
      String line;
      while ((line = reader.readLine()) != null) {
        LOGGER.info(line);
      }
    } catch (IOException e) {
      LOGGER.error(e.getMessage());
    }
  }
}
