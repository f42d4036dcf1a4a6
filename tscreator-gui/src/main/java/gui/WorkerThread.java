/*
 * Runs a TSCAction on its own thread, holding the action's lock so actions that share it never
 * overlap.
 */
package gui;

import org.apache.batik.util.HaltingThread;

public class WorkerThread extends HaltingThread {
      TSCreator.TSCAction action;

      public WorkerThread(TSCreator.TSCAction act) {
        action = act;
      }

      public void run() {
        synchronized(action.lock) {
          action.doAction();
        }
      }
    }
