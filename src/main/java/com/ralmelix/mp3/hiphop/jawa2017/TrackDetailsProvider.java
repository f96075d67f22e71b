/*
 * Reads track tags in at most two HTTP requests. The first reads the 10-byte header and, when it
 * starts with "ID3", the tag body, whose frames readId3v2 walks. Otherwise a second request asks
 * for the last 128 bytes and checks them for "TAG". number decodes the sizes and text decodes the
 * strings; tags that are not found leave the fields of the returned TrackDetails as they were.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the ID3 tags of a remote audio file over HTTP into {@link TrackDetails}:
 * the ID3v2 tag (versions 2.2 to 2.4) at the start of the file, else the ID3v1
 * tag in its last 128 bytes.
 */
final class TrackDetailsProvider {
	/** Text encodings of ID3v2 text frames, by their encoding byte. */
	private static final String[] ENCODINGS = {"ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-8"};

	/** Returns the tags of the file at the given URL; fields without a tag stay empty. */
	TrackDetails read(String uri) throws IOException {
		TrackDetails details = new TrackDetails(this);
		byte[] header = new byte[10];
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		try (DataInputStream in = new DataInputStream(connection.getInputStream())) {
			in.readFully(header);
			if (header[0] == 'I' && header[1] == 'D' && header[2] == '3') {
				// Header bytes 6 to 9 give the body size, not counting the header, as seven bits
				// per byte: 00 00 02 01 gives 2*128+1 = 257 bytes.
				byte[] tag = new byte[number(header, 6, 4, 7)];
				in.readFully(tag);
				// Byte 3 of the header is the major version (2, 3 or 4) and byte 5 holds the
				// flags.
				readId3v2(details, header[3], header[5], tag);
				return details;
			}
		} finally {
			// The finally block releases the connection whether a tag was found, none was found,
			// or the read threw.
			connection.disconnect();
		}

		// No ID3v2 tag: ask for the last 128 bytes. A server that ignores the range sends the
		// whole file, whose head is skipped.
		byte[] tag = new byte[128];
		connection = (HttpURLConnection) new URL(uri).openConnection();
		connection.setRequestProperty("Range", "bytes=-128");
		try (DataInputStream in = new DataInputStream(connection.getInputStream())) {
			// When the server honours the range, the content length is 128 and nothing is skipped;
			// a server that sends a whole 1,000,000-byte file has 999,872 bytes skipped.
			in.skipBytes(connection.getContentLength() - 128);
			in.readFully(tag);
		} finally {
			connection.disconnect();
		}
		// The ID3v1 layout has title, artist and album at 30 bytes each from offsets 3, 33 and 63,
		// and a 4-byte year at offset 93. Encoding 0 reads them as ISO-8859-1.
		if (tag[0] == 'T' && tag[1] == 'A' && tag[2] == 'G') {
			details.title = text(tag, 3, 30, 0);
			details.artist = text(tag, 33, 30, 0);
			details.album = text(tag, 63, 30, 0);
			details.year = text(tag, 93, 4, 0);
		}
		return details;
	}

	/** Reads the text frames of an ID3v2 tag body that name the track's details. */
	private static void readId3v2(TrackDetails details, int version, int flags, byte[] tag)
			throws IOException {
		// Version 2.2 has three-character ids and three-byte sizes; 2.4 sizes are syncsafe.
		int idLength = (version == 2) ? 3 : 4;
		// A frame header is the id, the size and, from 2.3 on, two flag bytes: 4+4+2 = 10 bytes,
		// against 3+3 = 6 in 2.2.
		int headerLength = (version == 2) ? 6 : 10;
		int bits = (version == 4) ? 7 : 8;
		int pos = 0;
		// Flag 0x40 marks an extended header only from 2.3 on, so 2.2 tags never take this branch.
		if ((version > 2) && ((flags & 0x40) != 0)) {
			// An extended header comes first; only 2.4 counts its size field in its size.
			pos = number(tag, 0, 4, bits) + ((version == 4) ? 0 : 4);
		}
		// A zero byte where an id would begin is padding and ends the walk; the bound keeps the
		// reads of the id and size inside the body.
		while ((pos + headerLength <= tag.length) && (tag[pos] != 0)) {
			String id = new String(tag, pos, idLength, "ISO-8859-1");
			int size = number(tag, pos + idLength, idLength, bits);
			pos += headerLength;
			// A zero size, or one that runs past the body, stops the walk instead of reading
			// outside the array.
			if ((size < 1) || (pos + size > tag.length)) {
				break;
			}
			// The first byte of a text frame picks its encoding, and the remaining size-1 bytes
			// are the text.
			String value = text(tag, pos + 1, size - 1, tag[pos]);
			switch (id) {
				case "TIT2": case "TT2": details.title = value; break;
				case "TPE1": case "TP1": details.artist = value; break;
				case "TALB": case "TAL": details.album = value; break;
				// A 2.4 recording time such as "2017-05-01" starts with the year.
				case "TYER": case "TYE": case "TDRC":
					details.year = (value.length() > 4) ? value.substring(0, 4) : value; break;
				// Genres add up across frames, while each other field keeps the last frame of its
				// kind.
				case "TCON": case "TCO": details.genres.add(value); break;
				default: break;
			}
			pos += size;
		}
	}

	/** Big-endian number of the given bytes, taking the low bits of each. */
	private static int number(byte[] data, int offset, int length, int bits) {
		int value = 0;
		for (int i = offset; i < offset + length; i++) {
			// Bytes 00 00 02 01 give 257 with 7 bits per byte and 513 with 8, which is why 2.4
			// sizes use 7 and older sizes use 8.
			value = (value << bits) | (data[i] & ((1 << bits) - 1));
		}
		return value;
	}

	/** Decodes text up to its first NUL and trims it. */
	private static String text(byte[] data, int offset, int length, int encoding) throws IOException {
		// Masking with 3 keeps the index within the four encodings whatever the byte holds.
		String value = new String(data, offset, length, ENCODINGS[encoding & 3]);
		int end = value.indexOf('\0');
		// Cutting at the first NUL drops terminators and padding, so "Song\0\0" gives "Song"; trim
		// then removes the spaces that pad ID3v1 fields.
		return ((end >= 0) ? value.substring(0, end) : value).trim();
	}
}
