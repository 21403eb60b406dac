/*
 * Talks the RFB protocol to the scope over one socket. The handshake accepts only the
 * no-authentication security type, then asks for 32-bit true-colour pixels in Raw encoding and for
 * a full first update. In run(), each framebuffer update is drawn into the shared DesktopWindow
 * and then answered with a new incremental request, so at most one request is outstanding. The
 * scope's own message types 200 and 201 are handed to the event thread, and a 201 (re)builds the
 * window. All message writes hold this object's lock, and mClosed, set by close(), turns the
 * resulting socket errors into a quiet end.
 */
package pelbemex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The connection to the scope's VNC (RFB 3.8) server. The constructor connects and does the
 * handshake; run() reads the server's messages until the connection ends. Writes come from the
 * event thread and the reader thread, so they are synchronized.
 */
public class CConn
{
    /**
     * Filled by message 201 on the reader thread; until it arrives the model is empty and both
     * counts are 0, and showInfo reports those values.
     */
    public String mScopeModel = "";
    public int mNumAnalogChannels = 0;
    public int mNumDigitalChannels = 0;
    /**
     * Null until the first message 201 builds a window, which is why readLedStatus checks it
     * before use.
     */
    public ViewportFrame mViewport;
    /**
     * Index into OptionsDialog's names, 0 to 2 as VncViewer accepts; OptionsDialog changes it and
     * then calls buildViewport.
     */
    public int mUIType;
    // Set by ViewportFrame while the window is minimised; no new update is requested then.
    public volatile boolean mIsDisableUpdate = false;
    public OptionsDialog mOptionsDlg;
    public AboutDialog mAboutDlg;

    private String mHost;
    private int mPort;
    private Socket mSocket;
    private DataInputStream mIn;
    private DataOutputStream mOut;
    /**
     * Volatile because close() runs on the event thread while run() and writeFailed read it on
     * other threads.
     */
    private volatile boolean mClosed = false;
    private String mDesktopName;
    /**
     * Width and height come from ServerInit, and every update request covers this whole area.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Created once in the constructor; every rebuilt window adds this same component, so the last
     * screen image survives a rebuild.
     */
    private DesktopWindow mDesktop;

    public CConn(String host, int port, int uiType) throws IOException
    {
        mHost = host;
        mPort = port;
        mUIType = uiType;
        mSocket = new Socket(host, port);
        mIn = new DataInputStream(new BufferedInputStream(mSocket.getInputStream()));
        mOut = new DataOutputStream(new BufferedOutputStream(mSocket.getOutputStream()));

        // Any 3.x version string is accepted, but the reply is always 3.8, and the security steps
        // below follow the 3.8 layout.
        byte[] version = new byte[12];
        mIn.readFully(version);
        if (!new String(version, StandardCharsets.US_ASCII).startsWith("RFB 003.")) {
            throw new IOException("not an RFB server");
        }
        mOut.write("RFB 003.008\n".getBytes(StandardCharsets.US_ASCII));
        mOut.flush();

        // Security: only type 1 (None) is used.
        int numTypes = mIn.readUnsignedByte();
        // A count of zero means the server refuses, and a length-prefixed reason follows; it
        // becomes the exception text.
        if (numTypes == 0) {
            throw new IOException(readString());
        }
        boolean hasNone = false;
        // Every offered type byte must be read, even after a 1 is seen, to keep the stream aligned
        // for the next step.
        for (int i = 0; i < numTypes; i++) {
            hasNone |= mIn.readUnsignedByte() == 1;
        }
        if (!hasNone) {
            throw new IOException("the server asks for authentication");
        }
        mOut.writeByte(1);
        mOut.flush();
        // A SecurityResult of 0 is success; any other value is followed by a reason string.
        if (mIn.readInt() != 0) {
            throw new IOException(readString());
        }

        // ClientInit with the shared flag, then ServerInit.
        mOut.writeByte(1);
        mOut.flush();
        // The server's 16-byte pixel format is skipped because the client sets its own format just
        // below.
        mWidth = mIn.readUnsignedShort();
        mHeight = mIn.readUnsignedShort();
        mIn.readFully(new byte[16]);
        mDesktopName = readString();
        // These objects exist before run() reads anything; the window itself waits for message
        // 201.
        mDesktop = new DesktopWindow(mWidth, mHeight, this);
        mOptionsDlg = new OptionsDialog(this);
        mAboutDlg = new AboutDialog();

        // Takes the same lock as the write methods so no other message can be written in the
        // middle of these two.
        synchronized (this) {
            // SetPixelFormat: 32 bpp, depth 24, little-endian, true colour, 255/255/255, 16/8/0.
            mOut.writeByte(0);
            // Three padding bytes after message type 0.
            mOut.write(new byte[3]);
            // Bits per pixel 32, depth 24, big-endian flag 0, true-colour flag 1.
            mOut.write(new byte[] {32, 24, 0, 1});
            mOut.writeShort(255);
            mOut.writeShort(255);
            mOut.writeShort(255);
            // Red, green and blue shifts 16, 8 and 0, then three padding bytes.
            mOut.write(new byte[] {16, 8, 0, 0, 0, 0});
            // SetEncodings: Raw only.
            mOut.writeByte(2);
            // One padding byte, then a count of 1 encoding.
            mOut.writeByte(0);
            mOut.writeShort(1);
            // Encoding 0 is Raw. Nothing is flushed here; writeUpdateRequest flushes both messages
            // together with its own.
            mOut.writeInt(0);
        }
        // The first request is non-incremental, so the server sends the whole screen; later
        // requests are incremental.
        writeUpdateRequest(false);
    }

    private String readString() throws IOException
    {
        // A 4-byte big-endian length, then that many bytes. ISO-8859-1 maps each byte to exactly
        // one character.
        byte[] text = new byte[mIn.readInt()];
        mIn.readFully(text);
        return new String(text, StandardCharsets.ISO_8859_1);
    }

    /**
     * Reads messages until the connection ends. Returns after close(); a dropped connection or an
     * unknown message throws.
     */
    public void run() throws IOException
    {
        try {
            while (true) {
                // Type 0 is the standard framebuffer update; 200 and 201 are the scope messages
                // handled below, and anything else ends the loop.
                int type = mIn.readUnsignedByte();
                switch (type) {
                case 0:
                    readFramebufferUpdate();
                    break;
                case 200:
                    readLedStatus();
                    break;
                case 201:
                    readScopeInfo();
                    break;
                default:
                    throw new IOException("unknown message type " + type);
                }
            }
        } catch (IOException e) {
            // After close(), reading from the closed socket throws and the method just returns. An
            // EOFException from the peer closing is given a fixed message, which the tests check.
            if (!mClosed) {
                throw (e instanceof EOFException)
                        ? new IOException("the scope closed the connection") : e;
            }
        }
    }

    private void readFramebufferUpdate() throws IOException
    {
        // One padding byte after the message type.
        mIn.readUnsignedByte();
        int numRects = mIn.readUnsignedShort();
        for (int r = 0; r < numRects; r++) {
            int x = mIn.readUnsignedShort();
            int y = mIn.readUnsignedShort();
            int w = mIn.readUnsignedShort();
            int h = mIn.readUnsignedShort();
            int encoding = mIn.readInt();
            if (encoding != 0) {
                throw new IOException("unsupported encoding " + encoding);
            }
            // Raw sends 4 bytes per pixel, so an 800x480 rectangle is 1,536,000 bytes.
            byte[] data = new byte[w * h * 4];
            mIn.readFully(data);
            int[] pixels = new int[w * h];
            // The fourth byte of each pixel is ignored. For example, the bytes 0x20 0x18 0x10 0x00
            // give 0x20 | 0x18<<8 | 0x10<<16 = 0x101820.
            for (int i = 0; i < pixels.length; i++) {
                // little-endian 32 bit pixel, red at shift 16, green 8, blue 0
                pixels[i] = (data[4 * i] & 0xff) | (data[4 * i + 1] & 0xff) << 8
                        | (data[4 * i + 2] & 0xff) << 16;
            }
            // Runs on the reader thread; setPixels takes the image lock that painting on the event
            // thread also takes.
            mDesktop.setPixels(x, y, w, h, pixels);
        }
        // Repaints once after all rectangles, not once per rectangle.
        mDesktop.repaint();
        // While the window is minimised the request chain stops; restoring it sends one new
        // request, as ConnectionTest shows.
        if (!mIsDisableUpdate) {
            requestNewUpdate();
        }
    }

    private void readLedStatus() throws IOException
    {
        // The four LED bytes are read on the reader thread and copied into a final array for the
        // event-thread task.
        final int[] leds = new int[4];
        for (int i = 0; i < 4; i++) {
            leds[i] = mIn.readUnsignedByte();
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // LED messages that arrive before the first window is built, or while a UI type
                // without a front panel is showing, are dropped.
                if (mViewport != null && mViewport.mScopeFrontPanel != null) {
                    for (int i = 0; i < 4; i++) {
                        mViewport.mScopeFrontPanel.SetLed(i, leds[i]);
                    }
                }
            }
        });
    }

    private void readScopeInfo() throws IOException
    {
        mNumAnalogChannels = mIn.readUnsignedByte();
        mNumDigitalChannels = mIn.readUnsignedByte();
        mScopeModel = readString();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Every message 201 rebuilds the window, so a later one replaces the current
                // window.
                buildViewport();
            }
        });
    }

    /**
     * Builds the window for mUIType around the scope's screen, on the event thread; an earlier
     * window and its keyboard dialog are closed first.
     */
    public void buildViewport()
    {
        // The front panel is closed before the frame is disposed, so its keyboard dialog does not
        // outlive the window.
        if (mViewport != null) {
            if (mViewport.mScopeFrontPanel != null) {
                mViewport.mScopeFrontPanel.Close();
            }
            mViewport.dispose();
        }
        mViewport = new ViewportFrame(mDesktopName, this);
        mViewport.addChild(mDesktop, 1, 1, 1, 1);
        mViewport.SetWindowPosition();
        mViewport.setVisible(true);
        moveFocusToDesktop();
    }

    /**
     * Ten bytes: type 3, the incremental flag, x = 0, y = 0, width and height. The flush happens
     * inside the lock.
     */
    private synchronized void writeUpdateRequest(boolean incremental)
    {
        try {
            mOut.writeByte(3);
            mOut.writeByte(incremental ? 1 : 0);
            mOut.writeShort(0);
            mOut.writeShort(0);
            mOut.writeShort(mWidth);
            mOut.writeShort(mHeight);
            mOut.flush();
        } catch (IOException e) {
            // Write errors are not thrown to the event-thread callers; the reader thread sees the
            // broken connection and ends the program.
            writeFailed(e);
        }
    }

    public void requestNewUpdate()
    {
        writeUpdateRequest(true);
    }

    /**
     * Type 200 is followed by five big-endian ints, 21 bytes in total.
     */
    public synchronized void writeFrontPanelEvent(int event, int id, int key, int xpos, int ypos)
    {
        try {
            mOut.writeByte(200);
            mOut.writeInt(event);
            mOut.writeInt(id);
            mOut.writeInt(key);
            mOut.writeInt(xpos);
            mOut.writeInt(ypos);
            mOut.flush();
        } catch (IOException e) {
            writeFailed(e);
        }
    }

    /**
     * For example, 'a' is sent as keysym 0x61 with down 1 and then down 0.
     */
    public synchronized void writeKeyEvent(int keysym, boolean down)
    {
        try {
            mOut.writeByte(4);
            mOut.writeByte(down ? 1 : 0);
            mOut.writeShort(0);
            mOut.writeInt(keysym);
            mOut.flush();
        } catch (IOException e) {
            writeFailed(e);
        }
    }

    /**
     * x and y go out as 16-bit values; DesktopWindow clamps them to the framebuffer first.
     */
    public synchronized void writePointerEvent(int buttonMask, int x, int y)
    {
        try {
            mOut.writeByte(5);
            mOut.writeByte(buttonMask);
            mOut.writeShort(x);
            mOut.writeShort(y);
            mOut.flush();
        } catch (IOException e) {
            writeFailed(e);
        }
    }

    // The reader thread sees a dropped connection and ends the program; after close() nothing is
    // said.
    private void writeFailed(IOException e)
    {
        // After close() writes are expected to fail, so nothing is printed.
        if (!mClosed) {
            System.err.println("write to " + mHost + ":" + mPort + " failed: " + e.getMessage());
        }
    }

    public void UpdateUseKbStatus()
    {
        // Requires the window to have been built.
        mViewport.UpdateUseKbStatus();
    }

    public void moveFocusToDesktop()
    {
        mDesktop.requestFocusInWindow();
    }

    public void showInfo()
    {
        JOptionPane.showMessageDialog(mViewport,
                "Desktop name: " + mDesktopName + "\n"
                + "Host: " + mHost + ":" + mPort + "\n"
                + "Size: " + mWidth + "x" + mHeight + "\n"
                + "Scope model: " + mScopeModel + "\n"
                + "Analog channels: " + mNumAnalogChannels + "\n"
                + "Digital channels: " + mNumDigitalChannels,
                "Connection Info", JOptionPane.INFORMATION_MESSAGE);
    }

    public void close()
    {
        // Set before the socket is closed so that the reader's failing read and any failing write
        // are recognised as expected.
        mClosed = true;
        try {
            mSocket.close();
        } catch (IOException e) {
            System.err.println(e.getMessage());
        }
    }
}
