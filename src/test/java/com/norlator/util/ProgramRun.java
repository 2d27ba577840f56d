package com.norlator.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: starts a program's main in a JVM of its own, as the README's java command does,
 * feeds it the given standard input and keeps its exit status, standard output and standard error.
 */
public final class ProgramRun
{
    public final int exit;

    public final String out;

    public final String err;

    private ProgramRun(final int exit, final String out, final String err)
    {
        this.exit = exit;
        this.out = out;
        this.err = err;
    }

    public static ProgramRun run(final Class<?> program, final String stdin, final String... args)
        throws Exception
    {
        return run(program, null, stdin, args);
    }

    /** @param dir the working directory, or null for the current one */
    public static ProgramRun run(final Class<?> program, final File dir, final String stdin,
        final String... args) throws Exception
    {
        final List<String> cmd = new ArrayList<String>(Arrays.asList(
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
            program.getName()));
        cmd.addAll(Arrays.asList(args));
        final Process p = new ProcessBuilder(cmd).directory(dir).start();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        final Thread o = pump(p.getInputStream(), out);
        final Thread e = pump(p.getErrorStream(), err);
        try (OutputStream in = p.getOutputStream())
        {
            if (stdin != null)
            {
                in.write(stdin.getBytes(StandardCharsets.UTF_8));
            }
        }
        final int exit = p.waitFor();
        o.join();
        e.join();
        return new ProgramRun(exit, out.toString("UTF-8"), err.toString("UTF-8"));
    }

    private static Thread pump(final InputStream from, final ByteArrayOutputStream to)
    {
        final Thread t = new Thread(() -> {
            try
            {
                from.transferTo(to);
            }
            catch (final java.io.IOException ignored)
            {
                // the process has ended
            }
        });
        t.start();
        return t;
    }
}
