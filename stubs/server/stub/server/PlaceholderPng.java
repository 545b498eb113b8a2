package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the school platform server: the plain placeholder picture served for a picture
 * it has no file for. A name ending in _<w>x<h> (before the extension) gives its size, otherwise
 * 120x120; the colour comes from the name, with a darker frame.
 */
public class PlaceholderPng {

	private static final Pattern SIZE = Pattern.compile("_(\\d{1,4})x(\\d{1,4})(\\.[A-Za-z]+)?$");

	public static byte[] forName(String sName) throws IOException {
		int nWidth = 120;
		int nHeight = 120;
		Matcher matcher = SIZE.matcher(sName);
		if (matcher.find()) {
			nWidth = Math.max(1, Integer.parseInt(matcher.group(1)));
			nHeight = Math.max(1, Integer.parseInt(matcher.group(2)));
		}
		int nHash = sName.hashCode();
		int nRed = 120 + ((nHash >> 16) & 0x7F);
		int nGreen = 120 + ((nHash >> 8) & 0x7F);
		int nBlue = 120 + (nHash & 0x7F);
		return make(nWidth, nHeight, nRed, nGreen, nBlue);
	}

	static byte[] make(int nWidth, int nHeight, int nRed, int nGreen, int nBlue) throws IOException {
		int nFrame = Math.max(1, Math.min(nWidth, nHeight) / 30);
		ByteArrayOutputStream rawOut = new ByteArrayOutputStream();
		DeflaterOutputStream zipOut = new DeflaterOutputStream(rawOut);
		byte[] line = new byte[1 + nWidth * 3];
		for (int y = 0; y < nHeight; y++) {
			line[0] = 0;
			for (int x = 0; x < nWidth; x++) {
				boolean bFrame = x < nFrame || y < nFrame || x >= nWidth - nFrame || y >= nHeight - nFrame;
				line[1 + x * 3] = (byte) (bFrame ? nRed / 2 : nRed);
				line[2 + x * 3] = (byte) (bFrame ? nGreen / 2 : nGreen);
				line[3 + x * 3] = (byte) (bFrame ? nBlue / 2 : nBlue);
			}
			zipOut.write(line);
		}
		zipOut.close();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream headerOut = new DataOutputStream(header);
		headerOut.writeInt(nWidth);
		headerOut.writeInt(nHeight);
		headerOut.write(new byte[]{8, 2, 0, 0, 0});
		writeChunk(out, "IHDR", header.toByteArray());
		writeChunk(out, "IDAT", rawOut.toByteArray());
		writeChunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void writeChunk(ByteArrayOutputStream out, String sType, byte[] data) throws IOException {
		DataOutputStream dataOut = new DataOutputStream(out);
		byte[] type = sType.getBytes(StandardCharsets.US_ASCII);
		dataOut.writeInt(data.length);
		dataOut.write(type);
		dataOut.write(data);
		CRC32 crc = new CRC32();
		crc.update(type);
		crc.update(data);
		dataOut.writeInt((int) crc.getValue());
	}
}
