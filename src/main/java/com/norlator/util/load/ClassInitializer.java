package com.norlator.util.load;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 
 * a class to initialize classes stored with a jar file
 *
 */
public class ClassInitializer{

	
	/**
	 * Static utility only; never instantiated.
	 */
	private ClassInitializer(){}
	
	/**
	 * Constant false, so fine, warning and error below discard every message.
	 */
	private static final boolean DEBUG=false;
	private static final String CLASS_SUFFIX=".class";
	
	/**
	 * progress monitor for the initialization of classes
	 */
	public interface IProgressMonitor{
		
		/**
		 * begin processing the given number of items
		 */
		void beginTask(String task,int nitems);
		
		/**
		 * worked items 
		 * @param n
		 */
		void worked(int n);
		
		/**
		 * cancel processing
		 * @return true if canceled
		 */		
		boolean isCanceled();
		
		/**
		 * processing done
		 */
		void done();
	}
	
	/**
	 * initialize given class
	 * @param cls
	 */
	private static void initialize(Class cls){
		// Loads by name through JarReflection's own class loader, not the loader that defined cls;
		// any failure is swallowed.
		try{
			JarReflection.getClass(cls.getName());
		}
		catch(Throwable t){
			error(t);
		}
	}
	
	/**
	 * initialize given class providing classloader. The class name has to be
	 * the full qualified class name.
	 * @param qualifiedName
	 * @param loader ,if null the default class loader
	 */
	private static void initialize(String qualifiedName,ClassLoader loader){
		// Missing classes go to warning and all other throwables to error, so one bad class never
		// stops the scan.
		try{
			JarReflection.getClass(qualifiedName, loader);
		}
		catch(ClassNotFoundException t){
			warning("Class + "+qualifiedName+" not found");
		}
		catch(Throwable t){
			error(t);
		}
	}
	
	
	
	/**
	 * initialize all classes in a jar file 
	 * @param jarName
	 */
	public static void initializeJar(String jarName,ClassLoader loader){
		initializeJar(jarName, loader,null);
	}
	
	
	/**
	 * initialize all classes in a jar file 
	 * @param jarName
	 */
	public static void initializeJar(String jarName,ClassLoader loader, IProgressMonitor pm){
		ZipFile zipFile=null;
		try{
			fine("Initialize Jar file: "+jarName);
			
			zipFile=new ZipFile(jarName);
			
			// Proceeds only when the runtime class is exactly java.util.zip.ZipFile; the return
			// still runs the finally block, so cleanup and done happen without beginTask.
			if(!zipFile.getClass().getName().equals("java.util.zip.ZipFile")){
				warning("Initialization of classes in jar file not supported for J2ME build");
				return;
			}

			if(pm != null){
				// The total counts every entry, including directories and resources, but worked is
				// called only for classes, so progress may stay below the total.
				pm.beginTask("Processing classes",zipFile.size());
			}
			
			int count=0;
			// count includes non-class entries, so cancellation is polled only when every 20th
			// entry happens to be a class.
			for(Enumeration e=zipFile.entries();e.hasMoreElements();){
				count++;
				
				ZipEntry zipEntry=(ZipEntry)e.nextElement();
				String zipEntryName=zipEntry.getName();
				
				if(zipEntryName.endsWith(CLASS_SUFFIX)){
					// the class name without the suffix
					String className=zipEntryName.substring(0, zipEntryName.length()-CLASS_SUFFIX.length());
					// replace all / with .
					className=className.replace('/', '.');
					fine("Initialize "+className);
					
					ClassInitializer.initialize(className,loader);
					
					if(pm != null){
						pm.worked(1);
	
						if(count % 20 == 0 ){
							if(pm.isCanceled()){
								break;
							}
						}
					}
				}	
			}
		}
		catch(Exception e){
			error(e);
		}
		finally{
			// Runs on success, exception, cancellation and early return, dropping the cache entry
			// for this loader.
			JarReflection.cleanup(loader);
			
			if(pm != null){
				pm.done();
			}
		}
	}

	/**
	 * initialize all class in a directory and all subdirectories
	 */
	public static void initializeDir(String dirName,ClassLoader loader){
		initializeDir(dirName, loader, null);
	}
	
	
	/**
	 * initialize all class in a directory and all subdirectories
	 */
	public static void initializeDir(String dirName,ClassLoader loader,IProgressMonitor pm){
		
		fine("Initialize Directory: "+dirName);
		
		File dir=new File(dirName);
		if(!dir.getClass().getName().equals("java.io.File")){
			warning("Initialization of classes in directory not supported for J2ME build");
			return;
		}
		
		if(dir.isDirectory()){
			File files[]=dir.listFiles();
			
			if(pm != null){
				// The total is the number of top-level entries; a subdirectory counts as one item
				// however many classes it holds.
				pm.beginTask("Processing classes",files.length);
			}
			try{
				for(int i=0;i<files.length;i++){
					// Empty prefix: the given directory itself is not part of any package name.
					initialize("",files[i],loader,pm);
					
					if(pm != null){
						pm.worked(1);
	
						// Because i starts at 0, the first poll is after the first entry, then
						// after entries 21, 41 and so on.
						if(i % 20 == 0 ){
							if(pm.isCanceled()){
								break;
							}
						}
					}
				}
			}
			finally{
				JarReflection.cleanup(loader);
				
				if(pm != null){
					pm.done();
				}
			}
		}
		else{
			warning(dirName +" is not a directory");
		}
	}
	
	/**
	 * initialize the class in the given file, or recursively all classes
	 * of the given directory
	 * @param dirFile
	 * @param prefix the package prefix of the file
	 */
	private static void initialize(String prefix,File dirFile, ClassLoader loader, IProgressMonitor pm){
		String name=dirFile.getName();
		if(dirFile.isDirectory()){
			File files[]=dirFile.listFiles();
			// For example, prefix "com" and directory "util" give "com.util", and then "Foo.class"
			// inside it gives "com.util.Foo".
			if(prefix.length()>0){
				prefix+="."+name;
			}
			else{
				prefix=name;
			}
			for(int i=0;i<files.length;i++){
				ClassInitializer.initialize(prefix, files[i], loader, pm);
			}		
		}
		else{
			if(name.endsWith(CLASS_SUFFIX)){
				name=name.substring(0,name.length()-CLASS_SUFFIX.length());
				String qualifiedName=prefix.length()>0?prefix+"."+name:name;
				fine("Initialize "+qualifiedName);
				ClassInitializer.initialize(qualifiedName, loader);
			}
		}
	}
	
	private static void fine(String msg){
		if(DEBUG){
			System.out.println(msg);
		}
	}
	
	private static void warning(String msg){
		if(DEBUG){
			System.out.println(msg);
		}
	}
	
	private static void error(Throwable t){
		if(DEBUG){
			t.printStackTrace();
		}
	}
	
}
