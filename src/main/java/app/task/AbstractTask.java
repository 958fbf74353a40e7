/*
 * Declares what a task exposes: its outcome and three kinds of listener registration. Each
 * registration answers a task, so calls can chain. The cancel listener accepts only a
 * DirectExecutor, which runs work inline on the calling thread.
 */
package app.task;

import executors.DirectExecutor;

import java.util.concurrent.Executor;

/**
 * The outcome of an asynchronous piece of work, and the listeners that wait for it.
 */
public abstract class AbstractTask {
   public abstract boolean isSuccessful();

   /** The result of a successful task; throws while it runs, once it failed or was canceled. */
   public abstract Object getResult();

   /** The failure, or null. */
   public abstract Exception getException();

   public abstract AbstractTask addOnSuccessListener(Executor executor, OnSuccessListener listener);

   public abstract AbstractTask addOnFailureListener(Executor executor, OnFailureListener listener);

   public abstract AbstractTask addOnCanceledListener(DirectExecutor executor, OnCanceledListener listener);
}
