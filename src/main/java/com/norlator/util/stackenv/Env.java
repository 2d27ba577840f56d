package com.norlator.util.stackenv;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class represents a collection of functions to store global variables
 * accessible in all nested method calls. This is achieved by storing a map of
 * all global variables per thread as well as a stack trace on the time of
 * creation. This way, a method can access variables of all methods in its
 * calling stack.
 */
public class Env
{
  /**
   * The non-generic variant of {@link EnvVar}. This class is used in an
   * external map to store the actual variable names and values, whereas the
   * generic {@link EnvVar} holds the variable name and stores its values in a
   * map.
   */
  public static class LocalEnv
  {
    /**
     * Created lazily by set, so null means nothing was set in this frame; has then answers false
     * and get throws NoSuchElementException.
     */
    private Map<EnvVar<Object>, Object> env;

    /**
     * Trace of an Exception made inside enterMethod or EnvVar: index 0 is that method itself,
     * index 1 the caller whose frame this object stands for.
     */
    private Exception envStackHolder;

    /**
     * Constructs a LocalEnv object
     * 
     * @param envStackHolder
     *          the current stack trace
     */
    public LocalEnv(Exception envStackHolder)
    {
      this.envStackHolder = envStackHolder;
    }

    /**
     * Checks whether the stack trace supplied by currentStackHolder is
     * equivalent to the one given by envStackHolder minus the current method
     * call. In this case, envStackHolder is a prefix of currentStackHolder.
     * 
     * @param currentStackHolder
     * @return true if envStackHolder is a prefix of currentStackHolder, false
     *         otherwise
     */
    public boolean isPrefix(Exception currentStackHolder)
    {
      StackTraceElement[] envStack = envStackHolder.getStackTrace();
      StackTraceElement[] currentStack = currentStackHolder.getStackTrace();
      // Traces list the innermost frame first, so envStack[i] lines up with currentStack[i +
      // lengthDiff]; with 5 and 8 frames, envStack[1] is compared with currentStack[4].
      int lengthDiff = currentStack.length - envStack.length;
      // check stack height
      if (lengthDiff < 0)
        return false;
      // check top of stack
      StackTraceElement envStackTop = envStack[1];
      // Compared by method, class and file only, not line, because enterMethod and a later get or
      // set are called from different lines of the same method.
      StackTraceElement currentStackTop = currentStack[1 + lengthDiff];
      if (!envStackTop.getMethodName().equals(currentStackTop.getMethodName())
          || !envStackTop.getClassName().equals(currentStackTop.getClassName())
          || !envStackTop.getFileName().equals(currentStackTop.getFileName()))
        return false;
      // now we know that we are in the same position on the stack
      // check the parent stack
      for (int i = 2; i < envStack.length; i++)
        if (!envStack[i].equals(currentStack[i + lengthDiff]))
          return false;
      return true;
    }

    /**
     * Checks whether the stack trace supplied by currentStackHolder is
     * equivalent to the one given by envStackHolder in the current method.
     * 
     * @param currentStackHolder
     * @return true if the current stack traces are the same in the current
     *         method, false otherwise
     */
    public boolean isInSameMethod(Exception currentStackHolder)
    {
      StackTraceElement[] envStack = envStackHolder.getStackTrace();
      StackTraceElement[] currentStack = currentStackHolder.getStackTrace();
      // Only depth and the caller's method are checked here; parent frames are not compared.
      if (currentStack.length != envStack.length)
        return false;
      // now we know that we are in the same position on the stack
      // check top of stack
      StackTraceElement envStackTop = envStack[1];
      StackTraceElement currentStackTop = currentStack[1];
      if (!envStackTop.getMethodName().equals(currentStackTop.getMethodName())
          || !envStackTop.getClassName().equals(currentStackTop.getClassName())
          || !envStackTop.getFileName().equals(currentStackTop.getFileName()))
        return false;
      return true;
    }

    /**
     * Returns the current value of the global variable supplied by the generic
     * variant of {@link EnvVar}.
     * 
     * @param <T>
     * @param variable
     * @return
     */
    @SuppressWarnings("unchecked")
    public <T> T get(EnvVar<T> variable)
    {
      if (env == null)
        throw new NoSuchElementException();
      // Yields null both for a stored null and for an absent key; callers check has first.
      return (T) env.get(variable);
    }

    /**
     * Checks whether the supplied variable has a value.
     * 
     * @param variable
     * @return
     */
    public boolean has(EnvVar<?> variable)
    {
      if (env == null || !env.containsKey(variable))
        return false;
      return true;
    }

    /**
     * Stores a value for the global variable supplied by the generic variant of
     * EnvVar.
     * 
     * @param <T>
     * @param variable
     * @param value
     */
    @SuppressWarnings("unchecked")
    public <T> void set(EnvVar<T> variable, T value)
    {
      if (env == null)
        env = new HashMap<EnvVar<Object>, Object>();
      // The map mixes value types; each value still matches its key's T, because this method takes
      // EnvVar<T> together with T.
      env.put((EnvVar<Object>) variable, value);
    }

    /**
     * The method returns the top of the stack supplied by envStackHolder and
     * all values stored in this object.
     */
    @Override
    public String toString()
    {
      String result = "";
      StackTraceElement[] currentStackTrace = envStackHolder.getStackTrace();
      // Prints the five innermost frames of the creation trace, index 0 being enterMethod itself.
      for (int i = 0; i < 5 && i < currentStackTrace.length; i++)
        result += currentStackTrace[i] + "\n";
      if (env == null)
        return result + " (env=null)";
      Set<Map.Entry<EnvVar<Object>, Object>> entrySet = env.entrySet();
      for (Map.Entry<EnvVar<Object>, Object> entry : entrySet)
        result += entry.getKey() + "=" + entry.getValue() + "\n";
      return result;
    }
  }

  /**
   * The generic interface to define and use variables to be accessible in all
   * called methods of the current method. Variables used with this class can be
   * used like normal java variables. The class stores the complete stack trace
   * at the time of creation of the variable. Therefore, only stack traces that
   * include the stack trace at the time of creation can access the variable.<BR>
   * <BR>
   * This class allows default values for each environment variable at the time
   * of its creation. These values are given to get() outside the scope of their
   * creation instead of throwing an exception.
   */
  public static class EnvVar<T>
  {
    /**
     * Default, returned when no frame on the current stack holds a value for this variable.
     */
    private T value;

    public EnvVar(T value)
    {
      this.value = value;
    }

    // for subclasses
    protected EnvVar()
    {
      this(null);
    }

    /**
     * Returns the value for a variable. The method searches for the lowest
     * parent or the current method element having a value assigned. Value
     * semantics as in normal java variables still holds. <BR>
     * <BR>
     * If the variable is called from a method that was not called by the
     * creation stack, it returns the default given at the time of creation.
     * 
     * @return the current value.
     */
    public T get()
    {
      // Only enterMethod puts a stack into the map; a thread without one gets the default.
      LinkedList<LocalEnv> envStack = Env.threadStacks.get(Thread
          .currentThread());
      if (envStack == null)
        return value;
      Exception currentStackHolder = new Exception();
      // Drops the frames of methods that have returned, so values they set are no longer seen.
      Env.tidyEnvStack(envStack, currentStackHolder);
      assert envStack.peek().isInSameMethod(currentStackHolder);
      // push adds at the head, so iteration runs innermost first and the nearest frame's value
      // shadows the outer ones.
      for (LocalEnv localEnv : envStack)
        if (localEnv.has(this))
          return localEnv.get(this);
      return value;
    }

    /**
     * Sets the value of a variable. The value will be visible to all method
     * called by the current method. The method allows to set a new value for
     * already used variables. Value semantics as in normal java variables still
     * holds.
     * 
     * @param value
     *          the new value
     */
    public void set(T value)
    {
      LinkedList<LocalEnv> envStack = Env.threadStacks.get(Thread
          .currentThread());
      Exception currentStackHolder = new Exception();
      Env.tidyEnvStack(envStack, currentStackHolder);
      // Writes only into the innermost frame: callees see the value, callers do not, and it goes
      // away when that frame is tidied off.
      LocalEnv peek = envStack.peek();
      // The value lands in the right frame only if this method itself called enterMethod; with
      // assertions on, a mismatch fails here.
      assert peek.isInSameMethod(currentStackHolder);
      peek.set(this, value);
    }
  }

  /**
   * One stack per thread, innermost LocalEnv at the head.
   */
  private static Map<Thread, LinkedList<LocalEnv>> threadStacks = new ConcurrentHashMap<Thread, LinkedList<LocalEnv>>();

  /**
   * Tells the runtime that the current method is entered. All methods dealing
   * with variables of this environment must be called from the same method
   * environment. Ideally, the method should be called at the method start.
   * <BR>
   * The method garbage collects all terminated threads.
   */
  public static void enterMethod()
  {
    // Created here so that frame 1 of its trace is the method calling enterMethod, which isPrefix
    // later matches.
    Exception currentStackHolder = new Exception();
    Thread currentThread = Thread.currentThread();
    LinkedList<LocalEnv> envStack = threadStacks.get(currentThread);
    // if this is a new thread and the thread has no environment stack
    // create a new environment stack and
    // garbage collect all terminated threads in the map
    if (envStack == null)
    {
      // Entries of terminated threads are removed only when a thread enters for the first time.
      Set<Thread> threads = threadStacks.keySet();
      for (Iterator<Thread> iterator = threads.iterator(); iterator.hasNext();)
        if (iterator.next().getState() == Thread.State.TERMINATED)
          iterator.remove();
      envStack = new LinkedList<LocalEnv>();
      threadStacks.put(currentThread, envStack);
    }
    // cut all parts of the stack that are not prefixes of the current stack
    tidyEnvStack(envStack, currentStackHolder);
    // a frame left by an earlier call from the same call site belongs to a finished call
    if (!envStack.isEmpty() && envStack.peek().isInSameMethod(currentStackHolder))
      envStack.pop();
    // push the current environment
    envStack.push(new LocalEnv(currentStackHolder));
  }

  /**
   * This method allows all called methods of the current thread to access the
   * environment of the calling father. It is assumed two threads get started by
   * the father to use the same stack intersection. On the top of the stacks
   * they can then use all father environments. <BR>
   * This method is not yet implemented.
   * 
   * @param father
   */
  public static void setFather(Thread father)
  {}

  /**
   * Removes all parts of the stack that are not prefixes of the current stack.
   * 
   * @param envStack
   * @param currentStackHolder
   */
  private static void tidyEnvStack(LinkedList<LocalEnv> envStack,
      Exception currentStackHolder)
  {
    // Stops at the first frame that is still a prefix; the frames below it were pushed earlier
    // along the same call chain.
    while (!envStack.isEmpty())
    {
      LocalEnv element = envStack.peek();
      if (!element.isPrefix(currentStackHolder))
        envStack.pop();
      else
        return;
    }
  }
}
