package fr.lanrario.pala.client.spc.screenshot;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URI;
import java.net.UnknownHostException;
import java.net.http.HttpClient;
import java.net.http.HttpConnectTimeoutException;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.HexFormat;
import java.util.regex.Pattern;

/**
 * Envoie une capture PNG vers {@code catbox.moe} (ou une autre instance) et renvoie l'URL publique donnée.
 *
 * <p>Un POST en {@code multipart/form-data}, le champ {@code reqtype} valant {@code fileupload},
 * le fichier dans {@code fileToUpload} et, en réponse, une URL en clair.
 *
 * <p>Aucune dépendance : {@link HttpClient} vient du JDK, et l'URL est vérifiée contre un motif
 * strict avant d'être rendue ({@link #parse}).
 */
public final class CatboxUploader {
	/** Variable d'environnement qui remplace l'instance d'envoi. Absente, c'est Catbox qui sert. */
	public static final String ENDPOINT_ENV = "LANRARIO_UPLOAD_URL";

	/** L'instance par défaut. */
	public static final String CATBOX = "https://catbox.moe/user/api.php";

	/** Taille maximale d'une capture envoyée, en octets. */
	public static final long MAX_BYTES = 200_000_000;

	/**
	 * A random boundary makes it unlikely that the bytes of the image contain it and end the part
	 * early.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(15);
	/** Le budget de l'envoi en entier. */
	private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(120);

	/** La forme que doit avoir l'adresse renvoyée par l'hébergeur. */
	private static final Pattern URL =
			Pattern.compile("https?://[A-Za-z0-9.\\-]+(:\\d{1,5})?/[A-Za-z0-9._~\\-/]{1,200}");

	/**
	 * Échec dit sous la forme d'une clé de traduction. {@link #arg} nomme ce qui a cassé — un hôte,
	 * un code — quand la clé en a besoin.
	 */
	public static final class UploadException extends Exception {
		private final String key;
		private final String arg;

		public UploadException(final String key, final String arg, final Throwable cause) {
			// The message carries the arg for logs. key stays bare so it can be translated.
			super(key + (arg == null ? "" : " (" + arg + ")"), cause);
			this.key = key;
			this.arg = arg;
		}

		public String key() { return this.key; }

		/** Ce qui s'insère dans la clé, ou rien. */
		public String arg() { return this.arg; }
	}

	private CatboxUploader() {
	}

	/**
	 * @param override la valeur de {@link #ENDPOINT_ENV}, telle qu'on la lit de l'environnement
	 * @return cette valeur nettoyée si elle est renseignée, sinon Catbox
	 */
	public static String endpoint(final String override) {
		// Trimmed so surrounding spaces in the variable do not make URI.create fail.
		return override == null || override.isBlank() ? CATBOX : override.trim();
	}

	/**
	 * Envoie {@code file} et rend l'URL publique que l'hébergeur a donnée.
	 *
	 * @param userAgent l'en-tête {@code User-Agent} de la requête
	 * @throws UploadException tout ce qui n'est pas un envoi réussi, en clé de traduction
	 */
	public static String upload(final Path file, final String endpoint, final String userAgent)
			throws UploadException {
		final long size;
		try {
			size = Files.size(file);
		} catch (final IOException e) {
			throw new UploadException("pala.screenshot.upload.unreadable", null, e);
		}
		// Checked before any body is built. The arg is in whole megabytes, rounded down:
		// 250_400_000 bytes gives "250".
		if (size > MAX_BYTES) {
			throw new UploadException(
					"pala.screenshot.upload.too_big", String.valueOf(size / 1_000_000), null
			);
		}

		final URI uri;
		try {
			uri = URI.create(endpoint);
		} catch (final IllegalArgumentException e) {
			throw new UploadException("pala.screenshot.upload.bad_endpoint", endpoint, e);
		}

		// Exact string comparison. Any other spelling of the Catbox address counts as custom, so
		// http is accepted from it.
		final boolean custom = !CATBOX.equals(endpoint);
		// Without a host in the URI, the raw endpoint is named in messages instead.
		final String host = uri.getHost() == null ? endpoint : uri.getHost();

		final byte[] token = new byte[12]; // 24 caractères hexadécimaux dans la frontière
		RANDOM.nextBytes(token);
		final String boundary = "----LanraRio" + HexFormat.of().formatHex(token);

		// Quotes are removed so the name cannot close the filename="..." parameter early.
		final var name = file.getFileName().toString().replace("\"", "");
		final byte[] head = (
				"--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"reqtype\"\r\n"
				+ "\r\n"
				+ "fileupload\r\n"
				+ "--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"fileToUpload\"; filename=\"" + name + "\"\r\n"
				+ "Content-Type: image/png\r\n"
				+ "\r\n"
		).getBytes(StandardCharsets.UTF_8);
		// The leading CRLF ends the file part. The closing boundary takes two trailing dashes.
		final byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);

		final HttpRequest.BodyPublisher body;
		try {
			// ofFile streams from disk instead of loading up to MAX_BYTES into memory. It throws
			// if the file has vanished since the size check.
			body = HttpRequest.BodyPublishers.concat(
					HttpRequest.BodyPublishers.ofByteArray(head),
					HttpRequest.BodyPublishers.ofFile(file),
					HttpRequest.BodyPublishers.ofByteArray(tail)
			);
		} catch (final IOException e) {
			throw new UploadException("pala.screenshot.upload.unreadable", null, e);
		}

		final var request = HttpRequest.newBuilder(uri)
				.timeout(REQUEST_TIMEOUT)
				.header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.header("User-Agent", userAgent)
				.POST(body)
				.build();
		// Un client par envoi, fermé avec lui
		final var client = HttpClient.newBuilder()
				.version(HttpClient.Version.HTTP_1_1)
				.connectTimeout(CONNECT_TIMEOUT)
				.followRedirects(HttpClient.Redirect.NORMAL)
				.build();

		final HttpResponse<String> response;
		try {
			response = client.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		} catch (final HttpConnectTimeoutException e) {
			throw new UploadException("pala.screenshot.upload.unreachable", host, e);
		} catch (final HttpTimeoutException e) {
			throw new UploadException("pala.screenshot.upload.timeout", host, e);
		} catch (final ConnectException | UnknownHostException e) {
			// Hôte injoignable ou inconnu : même message qu'un délai de connexion dépassé
			throw new UploadException("pala.screenshot.upload.unreachable", host, e);
		} catch (final IOException e) {
			throw new UploadException("pala.screenshot.upload.network", host, e);
		} catch (final InterruptedException e) {
			// Restores the interrupt flag so the executor thread still sees it.
			Thread.currentThread().interrupt();
			throw new UploadException("pala.screenshot.upload.network", host, e);
		} finally {
			// Closed whether the send succeeded or failed, since each upload builds its own
			// client. HttpClient is AutoCloseable from Java 21 on; the build targets Java 17.
			if (client instanceof AutoCloseable closeable) {
				try { closeable.close(); } catch (Exception ignored) { }
			}
		}
		return parse(response.statusCode(), response.body(), custom, host);
	}

	/**
	 * @param body le texte renvoyé : une URL, ou ce que l'hébergeur a jugé bon d'écrire
	 * @param custom vrai sur une instance autre que Catbox : http y est toléré
	 * @param host pour les messages
	 */
	static String parse(
			final int status, final String body, final boolean custom, final String host
	) throws UploadException {
		final var text = body == null ? "" : body.trim();
		// Status is checked first, so an error page is never mistaken for a URL.
		if (status != 200) {
			throw new UploadException("pala.screenshot.upload.refused", host + " " + status, null);
		}
		// The whole trimmed body must match URL. Catbox itself must also answer with https.
		if (!URL.matcher(text).matches() || (!custom && !text.startsWith("https://"))) {
			throw new UploadException("pala.screenshot.upload.unexpected", host, null);
		}
		return text;
	}
}
