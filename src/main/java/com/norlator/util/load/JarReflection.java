package com.norlator.util.load;

import java.util.HashMap;

/**
 * Utilities to search for classes in jar files and manage the class cache, i.e. the
 * classes loaded by jars...
 * 
 */
public final class JarReflection{
	
	private JarReflection(){}

	
	/**
	 * get the class using the classloader defined for this class initializer
	 * @param name
	 * @return the class
	 * @throws ClassNotFoundException
	 */
	public static Class getClass(final CharSequence name) throws ClassNotFoundException{
		// Uses the loader that defined JarReflection, not the caller's loader.
		final Class cls=JarReflection.class;
		final ClassLoader cl= cls.getClassLoader();
		return getClass(name.toString(), cl);
	}	
	
	/**
	 * search a class, i.e. load it using the given classloader
	 * @param name
	 * @param cl
	 * @return the loaded class
	 * @throws ClassNotFoundException
	 */
	private static Class searchClass(final String name, final ClassLoader cl) throws ClassNotFoundException{
		Class cls=null;
		try{
			if(cl != null){
				// true runs static initializers, which is the point of the class initialization.
				cls=Class.forName(name, true,cl);
			}
			else{
				// With a null loader, forName uses JarReflection's defining loader, but the result
				// is still cached under the key null.
				cls=Class.forName(name);
			}
		}
		catch(ClassNotFoundException ce){
			// The new exception carries only the class name; the original exception is not
			// chained.
			throw new ClassNotFoundException("Cannot found class "+name);
		}
		// Cache layout is loader to (name to Class), and every access locks the outer map.
		synchronized (_LoaderToNameToClass) {
			HashMap _NameToClass=(HashMap)_LoaderToNameToClass.get(cl);
			if(_NameToClass==null){
				_NameToClass=new HashMap();
				_LoaderToNameToClass.put(cl, _NameToClass);
			}
			_NameToClass.put(name,cls);
		}
		return cls;
	}
	
	
	
	/**
	 * Keeps classes reachable until cleanup removes their loader's map.
	 */
	private final static HashMap _LoaderToNameToClass = new HashMap();
	
	/**
	 * get a class using the provided classloader. This method uses an internal cache for
	 * classes, loaded using a classloader. It is possible to remove the classes of a loader
	 * from the cache using the @link #cleanup(ClassLoader).
	 * @param name the full qualified class name
	 * @param loader the class loader used to load the class
	 * @return the class
	 * @throws ClassNotFoundException
	 */
	public static Class getClass(final String name, final ClassLoader loader) throws ClassNotFoundException{
		final Class cls=getLoadedClass(name, loader);
		// A cache hit skips forName, so static initializers run only on the first load through
		// this class.
		return cls!=null?cls:searchClass(name,loader);
	}

	/**
	 * gets a class, previously loaded using provided class loader
	 * @param name
	 * @param loader
	 * @return class or null if no such class loaded
	 */
	public static Class getLoadedClass(final String name, final ClassLoader loader){
		Class cls=null;
		synchronized (_LoaderToNameToClass) {
			HashMap _NameToClass=(HashMap)_LoaderToNameToClass.get(loader);
			if(_NameToClass!=null){
				cls=(Class)_NameToClass.get(name);
			}
		}
		return cls;
	}
	
	
	/**
	 * release all resource hold by an classloader
	 * @param loader
	 */
	public static void cleanup(ClassLoader loader){
		// A null loader removes the entries cached under the key null.
		ClassLoader cl = loader;
		synchronized(_LoaderToNameToClass){
			_LoaderToNameToClass.remove(cl);
		}
	}

}
