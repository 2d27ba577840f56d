/*
 * Serves as a module-level scope that, on top of its inherited name-to-definition map, records
 * which names are imported from which modules. Plain and public imports are kept apart. Both
 * import maps map a module name to a set of names; addImport fills them and removeImport empties
 * them. getExports combines the module's own definitions, filtered through the private and friend
 * sets, with its public imports, which it re-exports under module-qualified names.
 */
package com.norlator.util.ttcn;

import com.norlator.util.SetUtil;

import de.jaltalio.cs.uebb.tools.tdom.TypedElement;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ModuleScope<Element extends TypedElement> extends Scope<Element> {

	private static final long serialVersionUID = 1094039506754559704L;

	private String name;

	public ModuleScope(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Maps a module name to the names imported from it; public imports live separately in
	 * publicImports, and only those are re-exported.
	 */
	private final HashMap<String, Set<String>> imports = new HashMap<String, Set<String>>();

	private final HashMap<String, Set<String>> publicImports = new HashMap<String, Set<String>>();

	private Set<String> friendModules = new HashSet<String>();

	private Set<String> privateDefinitions = new HashSet<String>();

	private Set<String> friendDefinitions = new HashSet<String>();

	public Set<String> getNames(DeclarationKind d) {
		return null;
	}

	public Map<String, Set<String>> getGroups() {
		return null;
	}

	/**
	 * Adds an import of a name from the given module.
	 */
	public void addImport(String module, String name, boolean isPublic) {
		// The set for a module is created on its first import; importing the same name both ways
		// puts it in both maps.
		HashMap<String, Set<String>> imp = isPublic ? publicImports : imports;
		Set<String> names = imp.get(module);
		if (names == null) {
			imp.put(module, names = new HashSet<String>());
		}
		names.add(name);
	}

	/**
	 * Removes import.
	 */
	public void removeImport(String module, String name) {
		// Removes the name from both maps whatever its visibility; an emptied set stays under its
		// module key, so getImportedModules still lists that module.
		Set<String> imp = imports.get(module);
		if (imp != null) {
			imp.remove(name);
		}
		imp = publicImports.get(module);
		if (imp != null) {
			imp.remove(name);
		}
	}

	/**
	 * Gets imports that are from special module.
	 */
	public Set<String> getImports(String module, boolean onlyPublic) {
		// Returns the stored set itself, so changes to it alter the scope; when the module has no
		// imports of that kind, it returns an immutable empty set instead.
		Set<String> result = (onlyPublic ? publicImports : imports).get(module);
		if (result == null) {
			result = Collections.emptySet();
		}
		return result;
	}

	/**
	 * Gets imports that are from special module.
	 */
	public Set<String> getImports(String module) {
		return SetUtil.join(getImports(module, false), getImports(module, true));
	}

	/**
	 * Gets names of all modules that provide imported names.
	 */
	public Set<String> getImportedModules() {
		return SetUtil.join(imports.keySet(), publicImports.keySet());
	}

	/**
	 * Checks whether the name is imported.
	 */
	public boolean isImported(String name) {
		for (Set<String> v : imports.values()) {
			if (v.contains(name))
				return true;
		}
		for (Set<String> v : publicImports.values()) {
			if (v.contains(name))
				return true;
		}
		return false;
	}

	/**
	 * Gets modules that has imported name.
	 */
	public Set<String> getImportSources(String name) {
		// Scans every module's set; a name imported from several modules yields all of them.
		Set<String> result = new HashSet<String>();
		for (String s : imports.keySet()) {
			if (imports.get(s).contains(name)) {
				result.add(s);
			}
		}
		for (String s : publicImports.keySet()) {
			if (publicImports.get(s).contains(name)) {
				result.add(s);
			}
		}
		return result;
	}

	/**
	 * Gets names of definitions in the scope that are exported to given module.
	 */
	public Set<String> getExports(String importingModule) {
		// Starts from a copy of the own definition names so the removals leave the scope intact; a
		// public import of x from M adds "M.x" for every importer, friend or not.
		Set<String> result = new HashSet<String>(keySet());
		result.removeAll(privateDefinitions);
		if (!friendModules.contains(importingModule)) {
			result.removeAll(friendDefinitions);
		}
		// re-exported definitions are qualified with their module name
		for (String m : publicImports.keySet()) {
			Set<String> set = publicImports.get(m);
			for (String name : set) {
				result.add(m + "." + name);
			}
		}
		return result;
	}

	public String getLanguage() {
		return null;
	}

	public void addName(DeclarationKind kind, String name) {

	}

	public void addComponent(String name, Set<String> componentMembers) {

	}

	public void addEnum(String name, Set<String> valueNames) {

	}

	public boolean isEnumValue(String valueName) {
		return false;
	}

}
