package fr.lanrario.pala.client.spc.screenshot;

import fr.lanrario.pala.client.PalaHud;
import fr.lanrario.pala.client.spc.LanraRioClient;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;

/**
 * Réalise ce qu'on peut faire d'une capture : la copier, ouvrir son dossier, l'envoyer.
 *
 * <p>{@link ScreenshotTools} dit ce qu'il faut exécuter et refuse les fichiers inconnus ; ce
 * fichier les exécute. Chaque action part sur un thread à part, jamais sur celui du jeu.
 */
public final class ScreenshotActions {
	private ScreenshotActions() {
	}

	/** Délai au-delà duquel un outil lancé est considéré comme figé, en secondes. */
	private static final long COMMAND_TIMEOUT_S = 20;

	/** L'en-tête {@code User-Agent} des envois. */
	private static final String USER_AGENT = "LanraRio-Client";

	/**
	 * Only numbers thread names.
	 */
	private static final AtomicInteger THREADS = new AtomicInteger();

	/** Deux threads démons pour les outils et les envois. */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, task -> {
		final var thread = new Thread(task, "LanraRio-Capture-" + THREADS.incrementAndGet());
		thread.setDaemon(true);
		return thread;
	});

	/** Les URL déjà obtenues pour chaque capture, en mémoire le temps de la session. */
	private static final Map<Path, String> URLS = new ConcurrentHashMap<>();

	/** Les captures en cours d'envoi. */
	private static final Set<Path> UPLOADING = ConcurrentHashMap.newKeySet();

	/** Affiche un message dans le panneau de Pala. */
	private static void popup(final String path, final Object... args) {
		PalaHud.local(I18n.get("pala.screenshot.title"), I18n.get(path, args));
	}

	/**
	 * Vérifie que le fichier est bien une capture existante du dossier screenshots.
	 *
	 * @return le chemin prêt à servir, ou {@code null} après un popup qui le signale
	 */
	private static Path checked(final File file) {
		final var mc = Minecraft.getInstance();
		final var path = ScreenshotTools.validate(mc.gameDirectory, file);
		if (path == null) {
			LanraRioClient.LOGGER.warn("Capture refusée (hors du dossier screenshots ou disparue) : {}", file);
			popup("pala.screenshot.missing");
			return null;
		}
		return path;
	}

	public static void copy(final File file) {
		final var path = checked(file);
		if (path == null) return;
		EXECUTOR.execute(() -> {
			// Planning runs on the worker thread, since it reads the environment and checks files.
			final var plan = ScreenshotTools.copyImage(
					ScreenshotTools.Os.current(),
					path, System.getenv(), System.getenv("PATH"), f -> new File(f).isFile()
			);
			if (plan.missing() != null) {
				popup(plan.missing());
				return;
			}
			final var error = runFirst(plan.commands());
			if (error == null) popup("pala.screenshot.copy.done");
			else popup("pala.screenshot.copy.failed", error);
		});
	}

	/** Ouvre le dossier de la capture. */
	public static void open(final File file) {
		final var path = checked(file);
		if (path == null) return;
		EXECUTOR.execute(() -> {
			final var plan = ScreenshotTools.openFolder(
					ScreenshotTools.Os.current(), path, System.getenv(), System.getenv("PATH"),
					f -> new File(f).isFile()
			);
			if (plan.missing() != null) {
				popup(plan.missing());
				return;
			}
			final var error = runFirst(plan.commands());
			if (error != null) popup("pala.screenshot.open.failed", error);
		});
	}

	/**
	 * Envoie l'image et colle l'adresse dans le presse-papiers.
	 *
	 * <p>Une capture déjà envoyée est servie depuis {@link #URLS} sans rien renvoyer.
	 * {@link #UPLOADING} fait qu'une capture ne part qu'une fois à la fois : y revenir pendant
	 * l'attente le signale au lieu de lancer un second envoi.
	 */
	public static void upload(final File file) {
		final var path = checked(file);
		if (path == null) return;

		final var cached = URLS.get(path);
		if (cached != null) {
			uploaded(cached, true);
			return;
		}
		// add returns false when the path is already present, which makes this a per-capture lock.
		// It is released in the finally below, on success or failure.
		if (!UPLOADING.add(path)) {
			popup("pala.screenshot.upload.pending");
			return;
		}

		final var endpoint = CatboxUploader.endpoint(System.getenv(CatboxUploader.ENDPOINT_ENV));
		popup("pala.screenshot.upload.sending");
		EXECUTOR.execute(() -> {
			try {
				final var url = CatboxUploader.upload(path, endpoint, USER_AGENT);
				// Stored before announcing, so a click right after the message hits the cache.
				URLS.put(path, url);
				LanraRioClient.LOGGER.info("Capture {} envoyée : {}", path.getFileName(), url);
				uploaded(url, false);
			} catch (final CatboxUploader.UploadException e) {
				LanraRioClient.LOGGER.warn(
						"Envoi de la capture {} impossible : {}", path.getFileName(), e.getMessage(), e.getCause()
				);
				// An empty arg keeps the translated string supplied with one argument.
				popup(e.key(), e.arg() == null ? "" : e.arg());
			} catch (final RuntimeException e) {
				// Sans ce filet, l'erreur disparaîtrait en silence dans l'exécuteur
				LanraRioClient.LOGGER.warn("Envoi de la capture {} impossible", path.getFileName(), e);
				popup("pala.screenshot.upload.network", "?");
			} finally {
				UPLOADING.remove(path);
			}
		});
	}

	/** Repasse sur le thread du jeu : le presse-papiers et le chat sont à lui. */
	private static void uploaded(final String url, final boolean again) {
		final var mc = Minecraft.getInstance();
		// Clipboard and chat are touched only through mc.execute, on the game thread.
		mc.execute(() -> {
			mc.keyboardHandler.setClipboard(url);
			final var link = Component.literal(url)
					.withStyle(ChatFormatting.AQUA, ChatFormatting.UNDERLINE)
					.withStyle(style -> style
							.withClickEvent(new ClickEvent.OpenUrl(URI.create(url)))
							.withHoverEvent(new HoverEvent.ShowText(Component.translatable(
									"pala.screenshot.upload.link.hover"
							)))
					);
			mc.gui.hud.getChat().addClientSystemMessage(Component.translatable(
					"pala.screenshot.upload.chat", link
			).withStyle(ChatFormatting.GRAY));
			PalaHud.local(
					I18n.get("pala.screenshot.title"),
					I18n.get(again ? "pala.screenshot.upload.again" : "pala.screenshot.upload.done")
			);
		});
	}

	/**
	 * Tente les commandes dans l'ordre et s'arrête à la première qui réussit.
	 *
	 * @return la raison de l'échec de la dernière, ou {@code null} si l'une a réussi
	 */
	private static String runFirst(final List<ScreenshotTools.Cmd> commands) {
		// "?" is the result when the list is empty.
		var reason = "?";
		for (final var command : commands) {
			reason = run(command);
			if (reason == null) return null;
		}
		return reason;
	}

	/** @return la raison de l'échec, ou {@code null} si l'outil a fait son travail */
	static String run(final ScreenshotTools.Cmd command) {
		LanraRioClient.LOGGER.info("Capture : lance {}", describe(command));

		Path err = null;
		try {
			// stderr goes to a temp file rather than a pipe, so a verbose tool cannot stall on a
			// full buffer. The file is deleted in finally.
			err = Files.createTempFile("lanrario-capture", ".log");
			final var builder = new ProcessBuilder(command.args());
			builder.environment().putAll(command.env());
			builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
			builder.redirectError(err.toFile());
			if (command.stdin() != null) builder.redirectInput(command.stdin().toFile());

			final var process = builder.start();
			// Closing stdin lets a tool that reads input see end of stream instead of waiting for
			// the timeout.
			if (command.stdin() == null) process.getOutputStream().close();

			if (!process.waitFor(COMMAND_TIMEOUT_S, TimeUnit.SECONDS)) {
				// After COMMAND_TIMEOUT_S seconds the process is killed and reported as a timeout.
				process.destroyForcibly();
				LanraRioClient.LOGGER.warn("Capture : {} n'a pas répondu à temps", command.exe());
				return I18n.get("pala.screenshot.reason.timeout", shortName(command.exe()));
			}
			final int code = process.exitValue();
			// With exitIgnored, any exit code counts as success.
			if (code == 0 || command.exitIgnored()) return null;

			// stderr is read only on failure, and at most 500 chars go to the log.
			final var stderr = Files.readString(err, StandardCharsets.UTF_8).strip();
			LanraRioClient.LOGGER.warn(
					"Capture : {} a échoué (code {}) : {}",
					command.exe(), code, stderr.length() > 500 ? stderr.substring(0, 500) : stderr
			);
			return I18n.get("pala.screenshot.reason.exit", shortName(command.exe()), code);
		} catch (final IOException e) {
			LanraRioClient.LOGGER.warn("Capture : {} impossible à lancer", command.exe(), e);
			return I18n.get("pala.screenshot.reason.start", shortName(command.exe()));
		} catch (final InterruptedException e) {
			// An interrupted wait is reported as a timeout, with the interrupt flag restored.
			Thread.currentThread().interrupt();
			return I18n.get("pala.screenshot.reason.timeout", shortName(command.exe()));
		} finally {
			if (err != null) {
				try {
					Files.deleteIfExists(err);
				} catch (final IOException ignored) {
				}
			}
		}
	}

	/** Le nom de l'exécutable sans son dossier. */
	private static String shortName(final String exe) {
		// Handles both separators: "/usr/bin/tool" and "C:\\bin\\tool.exe" give "tool" and
		// "tool.exe".
		final int slash = Math.max(exe.lastIndexOf('/'), exe.lastIndexOf('\\'));
		return slash < 0 ? exe : exe.substring(slash + 1);
	}

	private static String describe(final ScreenshotTools.Cmd command) {
		final var line = new StringBuilder();
		for (final var arg : command.args()) {
			if (!line.isEmpty()) line.append(' ');
			// Arguments over 400 chars are logged as their first 40 plus an ellipsis.
			line.append(arg.length() > 400 ? arg.substring(0, 40) + "…" : arg);
		}
		if (command.stdin() != null) line.append(" < ").append(command.stdin());
		return line.toString();
	}
}
