/*
 * Queues Runnables and runs them one at a time whenever the current thread's message queue goes
 * idle, so deferred work waits until pending messages are handled. Add tasks with addTask, then
 * call start on a thread that has a Looper.
 */
package io.flutter.plugins.webviewflutter.base;

import android.os.Looper;
import android.os.MessageQueue;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 延迟任务调度器
 */
public class DelayTaskDispatcher {

  private Queue<Runnable> delayTasks = new LinkedBlockingQueue<>();

  private MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
    @Override
    public boolean queueIdle() {
      // Only one task runs per idle pass, so a long backlog spreads across several idle moments
      // instead of blocking one.
      if (delayTasks.size() > 0) {
        Runnable runnable = delayTasks.poll();
        if (runnable != null) {
          runnable.run();
        }
      }
      // Returning false removes the handler from the message queue, so tasks added after the queue
      // empties need another start call to run.
      return !delayTasks.isEmpty();
    }
  };

  public DelayTaskDispatcher addTask(Runnable task) {
    // Duplicates are checked with equals, so adding the same Runnable instance twice queues it
    // once.
    if (!delayTasks.contains(task)) {
      delayTasks.add(task);
    }
    return this;
  }

  public void clear() {
    delayTasks.clear();
  }

  public void start() {
    Looper.myQueue().addIdleHandler(idleHandler);
  }

}
