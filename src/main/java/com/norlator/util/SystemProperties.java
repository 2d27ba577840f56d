/*
 * Maps named JVM system properties to typed handle objects that read their values lazily. Each
 * SystemProperty adds itself by id to one shared static map when constructed. The static fields at
 * the end therefore fill that map while the class loads, and a repeated id aborts loading with
 * BadProperty. Reads go through getRawString, which caches the System value once it is non-null;
 * the typed subclasses convert that string on the first get() and cache the result, and set()
 * writes back to the cache and to System. The static helpers getBoolean, getInt, getString and
 * exists read System directly on each call, bypassing the map and every cache.
 */
package com.norlator.util;

import java.util.HashMap;

public class SystemProperties {

    /**
     * Unchecked exception whose message is the name, a colon and the problem text: name "RB.log"
     * with value "maybe" gives "RB.log: maybe is not boolean". Thrown for duplicate ids and for
     * unparseable boolean or int values.
     */
    static public class BadProperty extends RuntimeException {

        public BadProperty (
                final String name,
                final String msg) {
            super(name + ": " + msg);
        }

    }

    /**
     * Untyped handle on one property id: it only exposes the raw string and whether it is set,
     * with no conversion and no default.
     */
    static public class SystemProperty {

        public SystemProperty(final String id) {
            this.id = id;
        // Registration runs inside this constructor, so every instance, subclass instances
        // included, enters allProperties before the subclass constructor body runs; a repeated id
        // throws here.
        addProperty(this);
        }

        /**
         * Only a non-null result is cached. While the property is unset, every call asks System
         * again; once a value has been seen, later changes made directly through
         * System.setProperty are not picked up, and only setRawString replaces the cached string.
         */
        public String getRawString() {
            if (rawString == null) {
                rawString = System.getProperty(id);
            }
            return rawString;
        }

        /**
         * Updates the cache and the JVM property together, so the static helpers, which read
         * System directly, see the same value. System.setProperty rejects a null value with
         * NullPointerException.
         */
        public void setRawString(final String value) {
            rawString = value;
            System.setProperty(id, value);
        }

        /**
         * Goes through getRawString and so shares its caching, unlike the static exists(String),
         * which asks System on every call.
         */
        public boolean exists() {
            if (getRawString() != null) {
                return true;
            } else {
                return false;
            }
        }

        public String getId() {
            return id;
        }

        private String id;
        private String rawString;
    }

    /**
     * Adds a typed view with a fallback value: subclasses supply the two string conversions, and
     * get() caches the converted value. A null currentValue means "not yet resolved", so with a
     * null default, as StringSystemProperty has by default, every get() re-reads System until a
     * value appears.
     */
    @SuppressWarnings("hiding")
    abstract static public class TypedSystemProperty<T> extends SystemProperty {

        public TypedSystemProperty(
                final String id,
                final T defaultValue) {
            super(id);
            this.defaultValue = defaultValue;
        }

        /**
         * Called only with a non-null raw string. An exception it throws leaves nothing cached, so
         * each later get() on the same malformed value throws again.
         */
        abstract protected T convertFromString(String propertyString);

        /**
         * Its result is what set() writes to System, where the static helpers and any other reader
         * of the JVM property see it.
         */
        abstract protected String convertToString(T value);

        /**
         * Resolves once: the converted raw string if one is set, else the constructor default. An
         * IntSystemProperty with default 20000 and no property returns and caches 20000, so a
         * value put into System alone afterwards is ignored by later calls.
         */
        public T get() {
            if (currentValue == null) {
                String rawString = getRawString();
                if (rawString == null) {
                    currentValue = defaultValue;
                } else {
                    currentValue = convertFromString(rawString);
                }
            }
            return currentValue;
        }

        /**
         * Converts before writing, so a conversion that throws leaves both System and the cache as
         * they were; the typed value is cached as given rather than re-parsed from its string.
         */
        public void set(final T value) {
            setRawString(convertToString(value));
            currentValue = value;
        }

        /**
         * Like get(), but the per-call fallback is returned without being cached and the
         * constructor default is not used, so callers may pass different fallbacks while the
         * property is unset. Once a raw value exists, or after set() or after a get() that cached
         * the constructor default, the cached value wins over the argument.
         */
        public T get(final T temporaryDefaultValue) {
            if (currentValue == null) {
                String rawString = getRawString();
                if (rawString == null) {
                    return temporaryDefaultValue;
                }
                currentValue = convertFromString(rawString);
            }
            return currentValue;
        }

        private T defaultValue;
        private T currentValue;

    }

    /**
     * Unset reads give 0 unless another default is passed. Unlike the static getInt, a malformed
     * value surfaces as NumberFormatException from Integer.parseInt, not as BadProperty.
     */
    static public class IntSystemProperty extends TypedSystemProperty<Integer> {

        public IntSystemProperty (
                final String id) {
            super(id, 0);
        }

        public IntSystemProperty (
                final String id,
                final int defaultValue) {
            super(id, defaultValue);
        }

        protected Integer convertFromString(final String propertyString) {
            return Integer.parseInt(propertyString);
        }

        protected String convertToString(final Integer value) {
            return String.valueOf(value);
        }

    }

    /**
     * Same scheme for long values: unset gives 0 unless another default is passed, and text such
     * as "12L" or "1e3" fails with NumberFormatException.
     */
    static public class LongSystemProperty extends TypedSystemProperty<Long> {

        public LongSystemProperty (
                final String id) {
            super(id, 0L);
        }

        public LongSystemProperty (
                final String id,
                final long defaultValue) {
            super(id, defaultValue);
        }

        protected Long convertFromString(final String propertyString) {
            return Long.parseLong(propertyString);
        }

        protected String convertToString(final Long value) {
            return String.valueOf(value);
        }

    }

    /**
     * Passes the raw string through unchanged. The default is null unless one is given, which
     * keeps get() re-reading System until a value appears.
     */
    static public class StringSystemProperty extends
            TypedSystemProperty<String> {

        public StringSystemProperty (
                final String id) {
            super(id, null);
        }

        public StringSystemProperty (
                final String id,
                final String defaultValue) {
            super(id, defaultValue);
        }

        protected String convertFromString(final String propertyString) {
            return propertyString;
        }

        protected String convertToString(final String value) {
            return value;
        }

    }

    /**
     * Default false unless given. Values are parsed with parseBoolean, so "ON", "1" or "Yes" read
     * as true; they are written as "yes" or "no", which parseBoolean reads back to the same value.
     */
    static public class BoolSystemProperty extends
            TypedSystemProperty<Boolean> {

        public BoolSystemProperty(final String id) {
            super(id, false);
        }

        public BoolSystemProperty(
                final String id,
                final boolean defaultValue) {
            super(id, defaultValue);
        }

        protected Boolean convertFromString(final String property) {
            // getId() supplies the name for the BadProperty message when the text is none of the
            // eight accepted words.
            return Boolean.valueOf(parseBoolean(property, getId()));
        }

        protected String convertToString(final Boolean value) {
            return value ? "yes" : "no";
        }

    }

    static public class EnumSystemProperty<E extends java.lang.Enum<E>> extends
            TypedSystemProperty<E> {

        /**
         * The default must be non-null, because its declaring class is the only source of the enum
         * type used for parsing.
         */
        public EnumSystemProperty(final String id, final E defaultValue) {
            super(id, defaultValue);
            // getDeclaringClass rather than getClass, so a constant with its own class body still
            // yields the enum type itself.
            clazz = defaultValue.getDeclaringClass();
        }

        protected E convertFromString(final String property) {
            // Enum.valueOf needs the exact, case-sensitive constant name and throws
            // IllegalArgumentException for any other text; the string written by convertToString
            // matches it only while the enum keeps the default toString.
            return java.lang.Enum.valueOf(clazz, property);
        }

        protected String convertToString(final E value) {
            return value.toString();
        }

        private Class<E> clazz;

    }

    /**
     * Declared before every property field below. Static initializers run in text order, and each
     * property constructor calls addProperty, so this map must already exist when they run.
     */
    private static HashMap<String, SystemProperty> allProperties = new HashMap<String, SystemProperty>();

    /**
     * Keys on the id, so two handles for the same property name cannot coexist. A duplicate during
     * static initialization makes loading this class fail with ExceptionInInitializerError.
     */
    public static void addProperty(final SystemProperty property) {
        String id = property.getId();
        if (allProperties.containsKey(id)) {
            throw new BadProperty(id,"property id already in use");
        }
        allProperties.put(id, property);
    }

    /**
     * Asks System on each call, independent of any registered handle and its cache.
     */
    public static boolean exists(final String name) {
        if (System.getProperty(name) != null) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean getBoolean(final String name) {
        return getBoolean(name, false);
    }

    /**
     * Only BadProperty, raised for text that is none of the accepted words, maps to ifBad; an
     * unset property still yields ifNull. "maybe" gives ifBad, no property gives ifNull, and "off"
     * gives false.
     */
    public static boolean getBoolean(
            final String name,
            final boolean ifNull,
            final boolean ifBad) {
        try {
            return getBoolean(name, ifNull);
        } catch (BadProperty bp) {
            return ifBad;
        }
    }

    /**
     * Throws BadProperty for unrecognised text; the three-argument form returns a fallback
     * instead.
     */
    public static boolean getBoolean(final String name, final boolean ifNull) {
        final String property = System.getProperty(name);
        if (property == null) {
            return ifNull;
        }
        return parseBoolean(property, name);
    }

    /**
     * Case-insensitive match against four false words and four true words, with no trimming, so "
     * yes" or "y" throw BadProperty. The property must be non-null, since it is dereferenced at
     * once.
     */
    static public boolean parseBoolean (
            final String property,
            final String name) {
        boolean value = false;
        if (property.equalsIgnoreCase("0")
                ||
                property.equalsIgnoreCase("off")
                ||
                property.equalsIgnoreCase("false")
                ||
                property.equalsIgnoreCase("no")) {
            value = false;
        } else
        if (property.equalsIgnoreCase("1")
                ||
                property.equalsIgnoreCase("on")
                ||
                property.equalsIgnoreCase("true")
                ||
                property.equalsIgnoreCase("yes")) {
            value = true;
        } else {
            throw new BadProperty(name,property + " is not boolean");
        }
        return value;
    }

    public static int getInt(final String name) {
        return getInt(name, 0);
    }

    /**
     * "42" gives 42 and an unset property gives ifNull. "4.2", "42 " and out-of-range text such as
     * "3000000000" all throw BadProperty, for example "x: 4.2 is no int".
     */
    public static int getInt(final String name, final int ifNull) {
        final String property = System.getProperty(name);
        if (property == null) {
            return ifNull;
        }

        int value = 0;
        try {
            value = Integer.parseInt(property);
        } catch (NumberFormatException e) {
            throw new BadProperty(name, property + " is no int");
        }
        return value;
    }

    public static String getString(final String name) {
        return System.getProperty(name);
    }

    /**
     * The fallback is applied by System.getProperty itself and is returned only when the property
     * is unset.
     */
    public static String getString(
            final String name,
            final String defaultValue) {
        return System.getProperty(name, defaultValue);
    }

    /**
     * Each field below registers its id in allProperties as the class loads, so ids must stay
     * unique across the whole list. Where no second argument is given, the default is false for
     * booleans, 0 for numbers and null for strings.
     */
    public static BoolSystemProperty ttMan2Starter_debug =
    new BoolSystemProperty("DEBUG");

    public static BoolSystemProperty rb_debugger =
    new BoolSystemProperty("norlator.ttcn3.debugger.enabled");
    public static BoolSystemProperty rb_java_debugger =
    new BoolSystemProperty("norlator.ttcn3.java.debugger.enabled");
    /**
     * Kept as an unparsed string; this class does not interpret the range text.
     */
    public static StringSystemProperty rb_java_debug_portrange =
    new StringSystemProperty("norlator.ttcn3.debugger.java.portrange", "8010+20");
    
    public static StringSystemProperty docgen_testPurposeKeyword =
        new StringSystemProperty("com.norlator.ttcn.docgen.TestpurposeKeyword", "Description:");
    ;
    public static StringSystemProperty docgen_referenceKeyword =
        new StringSystemProperty("com.norlator.ttcn.docgen.ReferenceKeyword", "Reference:");
    ;
    public static StringSystemProperty docgen_preconditionKeyword =
        new StringSystemProperty("com.norlator.ttcn.docgen.PreconditionKeyword", "Preconditions:");
    ;

    public static StringSystemProperty testExecutable_id =
    new StringSystemProperty("testExecutable.id", "");
    public static BoolSystemProperty logging_binary =
        new BoolSystemProperty("logging.binary", true);
    public static BoolSystemProperty logging_local =
        new BoolSystemProperty("logging.local", true);
    public static BoolSystemProperty logging_local_autoflush =
        new BoolSystemProperty("logging.local.autoflush", true);

    public static BoolSystemProperty xmlCodec_isoEncode =
    new BoolSystemProperty("xmlcodec.isoencode", true);

    public static BoolSystemProperty loadCodecsAutomatically =
        new BoolSystemProperty("TestAdapter.loadCodecsAutomatically", false);

    public static BoolSystemProperty rb_debug =
    new BoolSystemProperty("RB.debug");
    public static StringSystemProperty rb_debug_file =
    new StringSystemProperty("RB.debugFile");
    public static BoolSystemProperty rb_debug_binary_logging =
    new BoolSystemProperty("RB.debug.binary_logging");
    public static BoolSystemProperty rb_log =
    new BoolSystemProperty("RB.log");

    public static IntSystemProperty ttManServer_debug =
    new IntSystemProperty("TTmanServerDebug");
    public static IntSystemProperty ttManServer_debuggerPort =
    new IntSystemProperty("TTmanServer.debuggerPort");
    public static BoolSystemProperty ttManServer_debuggerSuspend =
    new BoolSystemProperty("TTmanServer.debuggerSuspend");
    public static IntSystemProperty ttManServer_connectionTimeout =
    new IntSystemProperty("TTmanServer.connectionTimout", 20000);

    public static IntSystemProperty ttMan_debuggerPort =
    new IntSystemProperty("TTman.debuggerPort");
    public static BoolSystemProperty ttMan_debuggerSuspend =
    new BoolSystemProperty("TTman.debuggerSuspend");

    public static StringSystemProperty xmx =
    new StringSystemProperty("xmx");
    public static StringSystemProperty permSize =
    new StringSystemProperty("perm_size");
    public static StringSystemProperty maxPermSize =
    new StringSystemProperty("max_perm_size");
    /**
     * Shares its id with a standard Java RMI property, so set() here also changes what the RMI
     * runtime reads from System.
     */
    public static StringSystemProperty rmi_serverHostName =
    new StringSystemProperty("java.rmi.server.hostname");

    public static StringSystemProperty te_prio =
    new StringSystemProperty("te.prio");
    public static StringSystemProperty rmi_serverCodeBase =
    new StringSystemProperty("java.rmi.server.codebase");

    public static BoolSystemProperty clEditor_forceViewer =
    new BoolSystemProperty("com.norlator.ttworkbench.xcleditor/force-viewer");

    public static IntSystemProperty min_gui_time =
    new IntSystemProperty("com.norlator.ttworkbench.core.ui.swtutil.min_gui_time", 100);
    
    public static StringSystemProperty mrj_version =
    new StringSystemProperty("mrj.version");
    /**
     * Reads a standard JVM property that the runtime sets itself, so the null default is not
     * normally reached.
     */
    public static StringSystemProperty os_name =
    new StringSystemProperty("os.name");

    public static StringSystemProperty junit_result_controlFile =
    new StringSystemProperty("junit.result.controlFile");
    public static StringSystemProperty junit_result_testFile =
    new StringSystemProperty("junit.result.testFile");

    /**
     * A plain SystemProperty: callers get only exists() and the raw string, so any value, even
     * "false", counts as present.
     */
    public static SystemProperty checkValuesLax =
    new SystemProperty("check-values-lax");

    public static BoolSystemProperty t3doc_displayWarnings =
    new BoolSystemProperty("display-t3doc-warnings");
    
    public static BoolSystemProperty useAnnotationsContainer =
    new BoolSystemProperty("use-annotations-container");

    public static BoolSystemProperty treatSecondParamOfRegexpAsPattern =
    new BoolSystemProperty("treat-second-param-of-regexp-as-pattern");

    /**
     * Registered under the short id "debug"; because ids must be unique, no other handle may use
     * that name.
     */
    public static BoolSystemProperty ttmex_daemon_debug =
    new BoolSystemProperty("debug");

    public static IntSystemProperty rmi_maxForwarderEventsSent =
    new IntSystemProperty("maxForwarderEventsSent");
    public static IntSystemProperty rmi_maxForwarderWait =
    new IntSystemProperty("maxForwarderWait");
    public static IntSystemProperty rmi_minForwarderWait =
    new IntSystemProperty("minForwarderWait");
    public static StringSystemProperty rmi_registry_portRange =
    new StringSystemProperty("rmi.registry.portRange");

    public static BoolSystemProperty te_preload_modules =
    new BoolSystemProperty("preload.modules");
    public static BoolSystemProperty te_preload_templates =
    new BoolSystemProperty("preload.templates");
    public static BoolSystemProperty te_preload_tt3runtime =
    new BoolSystemProperty("preload.tt3runtime");
    public static BoolSystemProperty te_preload_ta =
    new BoolSystemProperty("preload.ta");
    public static BoolSystemProperty te_preload_modulepars =
    new BoolSystemProperty("preload.modulepars");
    public static StringSystemProperty te_preload_licenses =
    new StringSystemProperty("preload.licenses");

    /**
     * Untyped like checkValuesLax: exists() reports presence, not content.
     */
    public static SystemProperty allowTypeCompatibilityOnConnectedReceive =
    new SystemProperty("allow.type.compatibility.on.connected.receive");

    /**
     * All three thresholds read 0 when unset, since no default is passed.
     */
    public static LongSystemProperty gc_thresholdRelease =
    new LongSystemProperty("gc-threshold-release");
    public static LongSystemProperty gc_criticalThreshold =
    new LongSystemProperty("gc-critical-threshold");
    public static LongSystemProperty gc_threshold =
    new LongSystemProperty("gc-threshold");
    public static BoolSystemProperty enableGCdebug =
    new BoolSystemProperty("enable-gc-debug");

    public static StringSystemProperty tt_imageLocation =
    new StringSystemProperty("tt.imageLocation", "/com/norlator/images");

    public static BoolSystemProperty checkSendTemplates =
      new BoolSystemProperty("check_send_templates", true);
    
    public static BoolSystemProperty allowLocalFunctions =
      new BoolSystemProperty("allow-local-functions");
    
    public static BoolSystemProperty isvalueCheckForValueof =
    new BoolSystemProperty("isvalue-check-for-valueof", true);

    // Show messages about compilation server activity.
    public static final BoolSystemProperty showJavacServer =
      new BoolSystemProperty("TTthree.show.javac.server", false);

    // Terse compilation action display by not showing the
    // full text of the compilation directives.
    public static final BoolSystemProperty showOnlyReasons =
      new BoolSystemProperty("TTthree.show.only.reasons", true);

    // By default, enable the display of warnings about variables
    // whose initialization is not checked.
    public static final BoolSystemProperty showCheckedExpression =
      new BoolSystemProperty("TTthree.show.checked.expression", true);
    public static final BoolSystemProperty showCheckedExpressionPath =
      new BoolSystemProperty("TTthree.show.checked.expression.path", true);
    public static final IntSystemProperty checkedExpressionMaxLength =
      new IntSystemProperty("TTthree.checked.expression.maxLength", 40);

    // By default, enable the ignoring of code optimization
    public static final BoolSystemProperty ignoreOptimizeOption =
      new BoolSystemProperty("TTthree.ignore.optimize.option", true);

    public static BoolSystemProperty codingStream_debug =
      new BoolSystemProperty("codingStreamDebugging");

    /**
     * Concatenations with this constant are compile-time constants, so the ids below are fixed
     * strings such as "WsdlPlugin.debug".
     */
    private static final String WSDL_CONFIG_PREFIX = "WsdlPlugin.";

    public static BoolSystemProperty wsdlPlugin_debug =
      new BoolSystemProperty(WSDL_CONFIG_PREFIX + "debug");

    public static BoolSystemProperty wsdlPlugin_throwSystemException =
    new BoolSystemProperty(WSDL_CONFIG_PREFIX + "throwSystemException");

    public static StringSystemProperty wsdlPlugin_httpHeader =
      new StringSystemProperty(WSDL_CONFIG_PREFIX + "http.header");
    public static IntSystemProperty wsdlPlugin_soLinger =
      new IntSystemProperty(WSDL_CONFIG_PREFIX + "SO_LINGER");
    public static BoolSystemProperty wsdlPlugin_soLingerOn =
      new BoolSystemProperty(WSDL_CONFIG_PREFIX + "SO_LINGER_ON");
    /**
     * Exposed as a String as well as wrapped below, so code can pass the id
     * "WsdlPlugin.http.keep-alive" to the static helpers, which read System directly.
     */
    public static final String WSDL_HTTP_KEEP_ALIVE =
      WSDL_CONFIG_PREFIX + "http.keep-alive";
    public static final String WSDL_HTTP_KEEP_ALIVE_DURATION =
      WSDL_CONFIG_PREFIX + "http.keep-alive.duration";
    public static final BoolSystemProperty wsdlPlugin_httpKeepAlive =
      new BoolSystemProperty(WSDL_HTTP_KEEP_ALIVE);
    public static final IntSystemProperty wsdlPlugin_httpKeepAliveDuration =
      new IntSystemProperty(WSDL_HTTP_KEEP_ALIVE_DURATION, 115);
    public static final BoolSystemProperty XSD_DELETE_SCHEMAS_GENERATED_FROM_DTD =
    new BoolSystemProperty("XSD.delete.schemas.generated.from.dtd", true);


    public static BoolSystemProperty ttBer_debug =
    new BoolSystemProperty("TTBER_DEBUG");

    /**
     * The default is stored as an unparsed string; this class applies no substitution itself.
     */
    public static StringSystemProperty testReport_tcNameSubstitution =
    new StringSystemProperty("testReport.nameAbbreviation.substitution",
        "s/(.{10}).{10,}(.{10})/$1...$2/");
    
    public static BoolSystemProperty testReport_DisplayAdditionalTagsInDescriptionColumn =
    new BoolSystemProperty("testReport.testcase.description.additionaltags",false);
    
    public static BoolSystemProperty testReport_ExportSourceXml =
    	new BoolSystemProperty("testReport.export.xml.source",false);
    
    public static IntSystemProperty logging_export_graphical_eventLimit =
    	new IntSystemProperty("logging.export.graphical.eventLimit",300);
    
    public static StringSystemProperty runner_configFileName =
    new StringSystemProperty("runner.configFileName",".runnerConfig");

    public static BoolSystemProperty te_avoid_wakeup_deadlock =
    new BoolSystemProperty("te.avoidWakeupDeadlock", true);

    public final static BoolSystemProperty TTMEX_LOCAL_SYNCHRONIZATION =
      new BoolSystemProperty("TTmex.local.synchronization", true);

    public final static BoolSystemProperty FUZZING_ENABLED =
      new BoolSystemProperty("te.fuzzing", false);

    public final static IntSystemProperty PTC_TERMINATE_TIMEOUT =
      new IntSystemProperty("te.ptc.terminate.timeout", 500);
    
    public static BoolSystemProperty te_union_get_variant_changes_value =
      new BoolSystemProperty("te.union.getVariant.changes.value", true);
    
    public static BoolSystemProperty debug_binary_logging = 
      new BoolSystemProperty("binary.logging.debug");
    
    public static BoolSystemProperty useBinaryTTthreeServerProtocol =
      new BoolSystemProperty("TTthree.use.binary.server.protocol", true);
    
    public final static BoolSystemProperty debugTTthreeServer =
      new BoolSystemProperty("TTthree.debug.server", false);
    
    /**
     * The default is read from user.name once, while this class initializes, and is "" when that
     * property is unset; a later change to user.name does not alter it.
     */
    public final static StringSystemProperty TTTHREE_SESSION_ID =
      new StringSystemProperty("TTthree.session.id",
          System.getProperty("user.name", ""));
    
    public final static StringSystemProperty TTTHREE_TMPDIR =
      new StringSystemProperty("TTthree.tmpdir");

    public final static BoolSystemProperty TTTHREE_GENERATE_ALL_SCHEMES =
        new BoolSystemProperty("TTthree.generate.all.schemes", false);
    
    public final static BoolSystemProperty addUnconfiguredExternalFunctions = new BoolSystemProperty(
        "PluginTestAdapter.add.unconfigured.external.functions", false);

    public static BoolSystemProperty ignoreModuleParameterName =
      new BoolSystemProperty("te.modpar.ignoreModuleName", false);
    public static IntSystemProperty default_license_wait_time_seconds =
      new IntSystemProperty("license.wait.time.seconds", 30);

    public final static BoolSystemProperty te_reset_ta_on_modulepar_change =
        new BoolSystemProperty("te.reset.ta.on.modulepar.change", true);
    
    public final static BoolSystemProperty TE_RELAX_CHARSTRING_CHECK =
        new BoolSystemProperty("te.relax.charstring.check", false);

    public final static IntSystemProperty TE_OUT_BUFFER_LINES =
        new IntSystemProperty("te.output.buffer.lines", 3000);

    
    // the size is bigger for bitstring and hexstring than the length
    public final static BoolSystemProperty TE_SIZEOF_BEHAVES_LIKE_LENGTHOF =
        new BoolSystemProperty("te.sizeof.behaves.like.lengthof", false);

    public final static BoolSystemProperty TE_CHECK_PARENT_SUBTYPE_CONSTRAINTS =
        new BoolSystemProperty("te.check.parent.subtype.constraints", true);

    public final static BoolSystemProperty DEBUG_CONTENT_ASSIST =
        new BoolSystemProperty("debug.content.assist", false);
    
    public final static StringSystemProperty TTWB_LICENSE_FILE =
        new StringSystemProperty("ttwb.license");
    
    public final static IntSystemProperty GFT_ACTION_TEXT_WIDTH =
        new IntSystemProperty("GFT.action.text.width", 40);
    
    public final static BoolSystemProperty TE_decmatch_allow_partial_decode =
        new BoolSystemProperty("TE.decmatch.allow.partial.decode", true);

    public final static BoolSystemProperty TE_EXPAND_UNINITIALIZED_TEMPLATES =
        new BoolSystemProperty("TE.expand.uninitialized.templates", true);
    public final static BoolSystemProperty TE_CHECK_SEND_MESSAGE_IS_VALUE =
        new BoolSystemProperty("TE.check.send.message.isvalue", true);
    public static final BoolSystemProperty TE_CHECK_INOUT_PARAMETER_OVERLAP =
        new BoolSystemProperty("TE.check.inout.parameter.overlap", true);
    public static final BoolSystemProperty TE_COPY_SEND_VALUES =
        new BoolSystemProperty("TE.copy.send.values", false);
    public static final BoolSystemProperty USE_MULTIPLE_TE =
        new BoolSystemProperty("TTmanServer.use.multiple.te", false);
    
    public static final BoolSystemProperty TE_CHECK_TEMPLATE_ASSIGNMENT =
        new BoolSystemProperty("TE.check.template.assignment", true);    
    public static final BoolSystemProperty TE_CHECK_NULL_ASSIGNMENT =
        new BoolSystemProperty("TE.check.null.assignment", true);
    
    public static final BoolSystemProperty TE_ALLOW_OMIT_IN_LIST =
        new BoolSystemProperty("TE.allow.omit.in.list", false);

    public static final BoolSystemProperty TE_CHECK_NON_OPTIONAL_TEMPLATE_ASSIGNMENT = new BoolSystemProperty(
            "TE.check.non.optional.template.assignment", true);

    public static final BoolSystemProperty TE_CHECK_OPTIONAL_MATCH =
        new BoolSystemProperty("TE.check.optional.match", true);
    
    public static final BoolSystemProperty TE_CHECK_IN_PARAMETER_INITIALIZATION = new BoolSystemProperty(
            "TE.check.in.parameter.initialization", true);

    public static final BoolSystemProperty TE_ALLOW_CODEC_RESULT_TYPE_MISMATCH = new BoolSystemProperty(
            "TE.allow.codec.result.type.mismatch", false);
    
}
