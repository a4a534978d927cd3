package fr.lanrario.pala.client.spc.screenshot;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

/**
 * Helpers for the screenshot clipboard bridge: OS detection, platform
 * clipboard command-chain planning, capture-filename validation and the argv
 * builders of the "Open Folder" actions, plus the encoded PowerShell
 * clipboard script. No process is started here; the probe callbacks
 * ({@code exists}) are injected so the selection rules stay testable.
 */
public final class ScreenshotTools {

	/** Environment marker handing the capture's absolute path to copy scripts. */
	public static final String SHOT_ENV = "LANRARIO_SHOT";

	private ScreenshotTools() {
	}

	/** Accepted shape of capture names inside screenshots/. */
	private static final Pattern NAME = Pattern.compile("[A-Za-z0-9][A-Za-z0-9_.\\-]{0,126}\\.png");

	/** The desktop OS families the bridge distinguishes. */
	public enum Os {
		WINDOWS, MAC, LINUX, OTHER;

		/** Classify {@code os.name} of the current JVM. */
		public static Os current() {
			// When os.name is absent the empty default classifies as OTHER.
			return of(System.getProperty("os.name", ""));
		}

		/** Classify an arbitrary {@code os.name} string. */
		public static Os of(final String osName) {
			// Locale.ROOT keeps the matching independent of the JVM's default locale. A null name
			// throws here.
			final String n = osName.toLowerCase(Locale.ROOT);
			if (n.startsWith("windows")) return WINDOWS;
			// Windows is tested first by prefix, so only non-Windows names reach the "mac" and
			// "darwin" substring tests.
			if (n.contains("mac") || n.contains("darwin")) return MAC;
			if (n.contains("linux") || n.contains("bsd") || n.contains("sunos") || n.contains("unix")) return LINUX;
			return OTHER;
		}
	}

	/**
	 * One fallback command. {@code stdin}, when set, is fed to the process'
	 * standard input; {@code env} holds extra environment variables for the
	 * process; {@code exitIgnored} marks commands whose exit code is not
	 * checked.
	 */
	public record Cmd(List<String> args, Path stdin, Map<String, String> env, boolean exitIgnored) {
		public Cmd(final List<String> args) {
			this(args, null, Map.of(), false);
		}

		/** The executable name or path. */
		public String exe() {
			return this.args.get(0);
		}
	}

	/** A fallback chain ready to execute, or the reason it is empty ({@code missing} key). */
	public record Plan(List<Cmd> commands, String missing) {
		/** A plan with possible fallbacks. Immutable list: the accessor stays read-only. */
		static Plan of(final List<Cmd> commands, final String missing) {
			// A non-empty plan always carries a null missing key, so callers should look at
			// missing only when commands is empty.
			return new Plan(List.copyOf(commands), commands.isEmpty() ? missing : null);
		}
	}

	/**
	 * Validate a capture file: it must resolve, through symlinks, to a direct
	 * child of {@code <gameDir>/screenshots} with an accepted name. The
	 * resolved real path is returned, so a swapped link can never redirect
	 * the bytes.
	 *
	 * @return the real path, or {@code null} when the capture is untrusted
	 */
	public static Path validate(final File gameDir, final File file) {
		if (gameDir == null || file == null) return null;
		try {
			final Path dir = gameDir.toPath().toAbsolutePath().normalize().resolve("screenshots");
			final Path p = file.toPath().toAbsolutePath().normalize();
			// These lexical checks come first. The file must sit directly in screenshots, match
			// NAME, and be a regular file that is not itself a symlink.
			if (!dir.equals(p.getParent())
				|| !NAME.matcher(p.getFileName().toString()).matches()
				|| !Files.isRegularFile(p, LinkOption.NOFOLLOW_LINKS)) {
				return null;
			}
			// Both sides are resolved so that containment is checked again on the real paths that
			// will be read. This catches a swap that happens after the lexical checks.
			final Path realDir = dir.toRealPath();
			final Path real = p.toRealPath();
			return realDir.equals(real.getParent()) ? real : null;
		} catch (final IOException | RuntimeException e) {
			return null;
		}
	}

	/** Executable file named {@code name} in the {@code pathEnv} directory list, else null. */
	public static Path which(final String name, final String pathEnv) {
		if (pathEnv == null || pathEnv.isEmpty()) return null;
		// Entries are split on the platform separator (';' on Windows, ':' elsewhere). Empty
		// entries are skipped instead of being read as the current directory.
		for (final String dir : pathEnv.split(File.pathSeparator)) {
			if (dir.isEmpty()) continue;
			final Path p = Path.of(dir, name);
			if (Files.isRegularFile(p) && Files.isExecutable(p)) return p;
		}
		return null;
	}

	/**
	 * Null and empty values both count as unset.
	 */
	private static boolean set(final Map<String, String> env, final String key) {
		final String v = env.get(key);
		return v != null && !v.isEmpty();
	}

	/**
	 * Absolute path of a Windows tool under the system directory:
	 * {@code %SystemRoot%} (then {@code %SYSTEMROOT%}) joined with
	 * {@code relative}, returned only when the probe confirms the file
	 * exists, else {@code fallback} (the bare PATH-resolved name).
	 * Resolving to a full path before launching keeps a same-named
	 * executable elsewhere on the search order from being started.
	 * The probe is injected, no host access.
	 */
	static String windowsExe(final Map<String, String> env, final String relative, final String fallback,
		final Function<String, Boolean> exists) {
		String root = env.get("SystemRoot");
		// Map lookups are case-sensitive, so both spellings are tried.
		if (root == null || root.isEmpty()) root = env.get("SYSTEMROOT");
		if (root != null && !root.isEmpty()) {
			final String full = root + "\\" + relative;
			if (exists.apply(full)) return full;
		}
		return fallback;
	}

	/**
	 * The PNG lands in the clipboard twice: as a {@code System.Drawing.Image}
	 * and as raw {@code "PNG"} bytes. The capture path reaches the script
	 * through the {@code LANRARIO_SHOT} environment variable, never the
	 * script text — and the script itself is shipped
	 * {@code -EncodedCommand}-encoded, so no path can be parsed as code.
	 */
	static final String POWERSHELL_COPY = String.join("\n",
		"$ErrorActionPreference = 'Stop'",
		"Add-Type -AssemblyName System.Windows.Forms",
		"Add-Type -AssemblyName System.Drawing",
		"$bytes = [System.IO.File]::ReadAllBytes($env:" + SHOT_ENV + ")",
		"$img = [System.Drawing.Image]::FromStream([System.IO.MemoryStream]::new($bytes))",
		"$data = New-Object System.Windows.Forms.DataObject",
		"$data.SetImage($img)",
		"$data.SetData('PNG', $false, [System.IO.MemoryStream]::new($bytes))",
		"[System.Windows.Forms.Clipboard]::SetDataObject($data, $true, 10, 100)",
		"$img.Dispose()");

	@SuppressWarnings("JdkObsolete")
	static String encodePowerShell(final String script) {
		// PowerShell's -EncodedCommand takes Base64 of UTF-16LE text, so any other charset would
		// garble the script.
		return Base64.getEncoder().encodeToString(script.getBytes(StandardCharsets.UTF_16LE));
	}

	/**
	 * The ordered clipboard-copy fallback chain for {@code file}.
	 *
	 * @param exists probe used for full-path resolution of Windows system executables
	 */
	public static Plan copyImage(final Os os, final Path file, final Map<String, String> env, final String pathEnv,
		final Function<String, Boolean> exists) {
		final List<Cmd> out = new ArrayList<>();
		switch (os) {
			case WINDOWS -> {
				// Windows Forms clipboard calls need a single-threaded apartment, hence -STA.
				final String ps = windowsExe(env, "System32\\WindowsPowerShell\\v1.0\\powershell.exe", "powershell.exe", exists);
				out.add(new Cmd(List.of(ps,
					"-NoProfile", "-NonInteractive", "-NoLogo", "-STA", "-WindowStyle", "Hidden",
					"-EncodedCommand", encodePowerShell(POWERSHELL_COPY)),
					null, Map.of(SHOT_ENV, file.toString()), false));
				return Plan.of(out, "pala.screenshot.copy.no_tool.windows");
			}
			case MAC -> {
				out.add(new Cmd(List.of(
					"/usr/bin/osascript", "-e",
					"set the clipboard to (read (POSIX file (system attribute \"" + SHOT_ENV
						+ "\")) as «class PNGf»)"),
					null, Map.of(SHOT_ENV, file.toString()), false));
				return Plan.of(out, "pala.screenshot.copy.no_tool.mac");
			}
			case LINUX -> {
				// Both variables may be set at once. In that case wl-copy comes first and xclip
				// follows as a fallback.
				final boolean wayland = set(env, "WAYLAND_DISPLAY");
				final boolean x11 = set(env, "DISPLAY");
				if (wayland) {
					final Path wl = which("wl-copy", pathEnv);
					if (wl != null) {
						// wl-copy receives the PNG bytes on standard input, not as an argument.
						out.add(new Cmd(List.of(wl.toString(), "--type", "image/png"), file, Map.of(), false));
					}
				}
				if (x11) {
					final Path xclip = which("xclip", pathEnv);
					if (xclip != null) {
						out.add(new Cmd(List.of(xclip.toString(), "-selection", "clipboard", "-t", "image/png", "-i",
							file.toString())));
					}
				}
				// Wayland takes precedence for the message, so with both displays set and no tool
				// found the key is no_tool.wayland.
				final String missing = wayland
					? "pala.screenshot.copy.no_tool.wayland"
					: x11 ? "pala.screenshot.copy.no_tool.x11" : "pala.screenshot.copy.no_display";
				return Plan.of(out, missing);
			}
			default -> {
				return Plan.of(out, "pala.screenshot.unsupported");
			}
		}
	}

	/**
	 * File URI that is also safe in the single-quoted D-Bus string of the
	 * FileManager1 {@code ShowItems} call: {@code ,} and {@code '} are
	 * percent-encoded so they cannot be read as array/string delimiters.
	 */
	public static String fileUri(final Path file) {
		return file.toUri().toASCIIString().replace(",", "%2C").replace("'", "%27");
	}

	/** The ordered open-folder/reveal fallback chain for {@code file}. */
	public static Plan openFolder(final Os os, final Path file, final Map<String, String> env, final String pathEnv,
		final Function<String, Boolean> exists) {
		final List<Cmd> out = new ArrayList<>();
		switch (os) {
			case WINDOWS -> {
				// path as one argv element after the "/select," reveal switch;
				// the exit code is not checked
				final String explorer = windowsExe(env, "explorer.exe", "explorer.exe", exists);
				out.add(new Cmd(List.of(explorer, "/select,", file.toString()), null, Map.of(), true));
				// This chain always has one command, so the missing key is never reported here.
				return Plan.of(out, "pala.screenshot.unsupported");
			}
			case MAC -> {
				out.add(new Cmd(List.of("/usr/bin/open", "-R", file.toString())));
				return Plan.of(out, "pala.screenshot.unsupported");
			}
			case LINUX -> {
				final String uri = fileUri(file);
				// the org.freedesktop.FileManager1 "ShowItems" D-Bus method
				// reveals (selects) a file, called through dbus-send or gdbus;
				// the trailing empty string is the StartupId argument
				final Path dbusSend = which("dbus-send", pathEnv);
				if (dbusSend != null) {
					out.add(new Cmd(List.of(dbusSend.toString(), "--session", "--print-reply",
						"--dest=org.freedesktop.FileManager1", "--type=method_call",
						"/org/freedesktop/FileManager1", "org.freedesktop.FileManager1.ShowItems",
						"array:string:" + uri, "string:")));
				}
				final Path gdbus = which("gdbus", pathEnv);
				if (gdbus != null) {
					out.add(new Cmd(List.of(gdbus.toString(), "call", "--session",
						"--dest", "org.freedesktop.FileManager1",
						"--object-path", "/org/freedesktop/FileManager1",
						"--method", "org.freedesktop.FileManager1.ShowItems",
						"['" + uri + "']", "")));
				}
				// degraded fallback: open the folder without selecting the file
				final Path xdg = which("xdg-open", pathEnv);
				if (xdg != null) {
					// Only the parent folder is opened, because xdg-open cannot select the file.
					out.add(new Cmd(List.of(xdg.toString(), file.getParent().toString())));
				}
				return Plan.of(out, "pala.screenshot.open.no_tool");
			}
			default -> {
				return Plan.of(out, "pala.screenshot.unsupported");
			}
		}
	}
}
