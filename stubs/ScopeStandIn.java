// Stand-in for the oscilloscope, which is a device and is not rebuilt here. It is a plain RFB 3.8
// server on 127.0.0.1 that speaks the scope's messages (front-panel events in, LED states and the
// scope's info out) so that PelbeMex can be run and tested without a scope.
//
// java stubs/ScopeStandIn.java [port] [model] [analog] [digital]   (defaults 5900 "MSO 3034A" 4 16)
// A standard-input line "led B V" sets LED byte B to V and sends it to the viewer.
package stubs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ScopeStandIn {
    private static final int WIDTH = 800;
    private static final int HEIGHT = 480;

    private final ServerSocket mServer;
    private final String mModel;
    private final int mAnalog;
    private final int mDigital;
    private final List<String> mLines = new ArrayList<>();
    private final List<String> mShown = new ArrayList<>();
    private final int[] mLeds = new int[4];
    private final BufferedImage mScreen = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);

    // State of the current viewer, guarded by this.
    private Socket mViewer;
    private DataOutputStream mOut;
    private boolean mChanged;
    private boolean mRequestPending;
    private boolean mBigEndian;
    private int mRedShift = 16, mGreenShift = 8, mBlueShift = 0;

    public ScopeStandIn(int port, String model, int analog, int digital) throws IOException {
        mServer = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        mModel = model;
        mAnalog = analog;
        mDigital = digital;
        draw();
        Thread acceptor = new Thread(this::serve, "scope stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    /** Every line received so far, in order. */
    public synchronized List<String> getLines() {
        return new ArrayList<>(mLines);
    }

    /** Sets LED byte index (0..3) to value and sends the four LED bytes to the viewer. */
    public synchronized void setLed(int index, int value) throws IOException {
        mLeds[index] = value;
        if (mOut != null) {
            mOut.writeByte(200);
            for (int led : mLeds) {
                mOut.writeByte(led);
            }
            mOut.flush();
        }
    }

    /** Stops serving and drops the current viewer. */
    public synchronized void close() throws IOException {
        mServer.close();
        if (mViewer != null) {
            mViewer.close();
        }
    }

    private void serve() {
        while (!mServer.isClosed()) {
            try (Socket socket = mServer.accept()) {
                handle(socket);
            } catch (EOFException e) {
                line("viewer disconnected");
            } catch (IOException e) {
                if (!mServer.isClosed()) {
                    line("viewer disconnected: " + e.getMessage());
                }
            }
            synchronized (this) {
                mViewer = null;
                mOut = null;
            }
        }
    }

    private void handle(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.write("RFB 003.008\n".getBytes(StandardCharsets.US_ASCII));
        in.readFully(new byte[12]);
        out.write(new byte[] {1, 1}); // one security type: None
        if (in.readUnsignedByte() != 1) {
            throw new IOException("security type not None");
        }
        out.writeInt(0);
        in.readUnsignedByte(); // ClientInit, shared flag
        byte[] name = mModel.getBytes(StandardCharsets.ISO_8859_1);
        synchronized (this) {
            mBigEndian = false;
            mRedShift = 16;
            mGreenShift = 8;
            mBlueShift = 0;
            out.writeShort(WIDTH);
            out.writeShort(HEIGHT);
            out.write(new byte[] {32, 24, 0, 1, 0, (byte) 255, 0, (byte) 255, 0, (byte) 255, 16, 8, 0, 0, 0, 0});
            out.writeInt(name.length);
            out.write(name);
            out.writeByte(201); // ScopeInfo
            out.writeByte(mAnalog);
            out.writeByte(mDigital);
            out.writeInt(name.length);
            out.write(name);
            out.flush();
            mViewer = socket;
            mOut = out;
            mRequestPending = false;
        }
        line("viewer connected");

        while (true) {
            int type = in.readUnsignedByte();
            switch (type) {
            case 0: { // SetPixelFormat
                in.readFully(new byte[3]);
                int bpp = in.readUnsignedByte();
                in.readUnsignedByte();
                boolean bigEndian = in.readUnsignedByte() != 0;
                in.readFully(new byte[7]);
                int red = in.readUnsignedByte(), green = in.readUnsignedByte(), blue = in.readUnsignedByte();
                in.readFully(new byte[3]);
                if (bpp != 32) {
                    throw new IOException("only 32 bits per pixel are served");
                }
                synchronized (this) {
                    mBigEndian = bigEndian;
                    mRedShift = red;
                    mGreenShift = green;
                    mBlueShift = blue;
                }
                break;
            }
            case 2: { // SetEncodings: Raw is always used
                in.readUnsignedByte();
                int count = in.readUnsignedShort();
                in.readFully(new byte[4 * count]);
                break;
            }
            case 3: { // FramebufferUpdateRequest
                boolean incremental = in.readUnsignedByte() != 0;
                in.readFully(new byte[8]);
                line("update request incremental=" + (incremental ? 1 : 0));
                synchronized (this) {
                    if (!incremental || mChanged) {
                        sendScreen();
                    } else {
                        mRequestPending = true;
                    }
                }
                break;
            }
            case 4: { // KeyEvent
                boolean down = in.readUnsignedByte() != 0;
                in.readUnsignedShort();
                int keysym = in.readInt();
                input(String.format("key 0x%x %s", keysym, down ? "down" : "up"));
                break;
            }
            case 5: { // PointerEvent
                int mask = in.readUnsignedByte();
                int x = in.readUnsignedShort();
                int y = in.readUnsignedShort();
                input("pointer x=" + x + " y=" + y + " buttons=" + mask);
                break;
            }
            case 200: { // FrontPanelEvent
                input("front panel event=" + in.readInt() + " id=" + in.readInt() + " key=" + in.readInt()
                        + " x=" + in.readInt() + " y=" + in.readInt());
                break;
            }
            default:
                throw new IOException("unknown client message type " + type);
            }
        }
    }

    private synchronized void line(String text) {
        System.out.println(text);
        mLines.add(text);
    }

    // An input line is also shown on the screen, which then counts as changed.
    private synchronized void input(String text) throws IOException {
        line(text);
        mShown.add(text);
        if (mShown.size() > 20) {
            mShown.remove(0);
        }
        draw();
        mChanged = true;
        if (mRequestPending) {
            sendScreen();
        }
    }

    private void draw() {
        Graphics2D g = mScreen.createGraphics();
        g.setColor(new Color(0x10, 0x18, 0x20));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 16));
        g.setColor(new Color(0xF0, 0xC0, 0x30));
        g.drawString(mModel + " (stand-in)", 10, 22);
        g.setColor(new Color(0x60, 0xE0, 0x60));
        for (int i = 0; i < mShown.size(); i++) {
            g.drawString(mShown.get(i), 10, 50 + 21 * i);
        }
        g.dispose();
    }

    // One Raw rectangle of the whole screen in the viewer's pixel format. Called holding this.
    private void sendScreen() throws IOException {
        byte[] data = new byte[WIDTH * HEIGHT * 4];
        int i = 0;
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++, i += 4) {
                int rgb = mScreen.getRGB(x, y);
                int pixel = ((rgb >> 16) & 0xff) << mRedShift | ((rgb >> 8) & 0xff) << mGreenShift
                        | (rgb & 0xff) << mBlueShift;
                for (int b = 0; b < 4; b++) {
                    data[i + (mBigEndian ? 3 - b : b)] = (byte) (pixel >>> (8 * b));
                }
            }
        }
        mOut.writeByte(0);
        mOut.writeByte(0);
        mOut.writeShort(1);
        mOut.writeShort(0);
        mOut.writeShort(0);
        mOut.writeShort(WIDTH);
        mOut.writeShort(HEIGHT);
        mOut.writeInt(0);
        mOut.write(data);
        mOut.flush();
        mChanged = false;
        mRequestPending = false;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5900;
        String model = args.length > 1 ? args[1] : "MSO 3034A";
        int analog = args.length > 2 ? Integer.parseInt(args[2]) : 4;
        int digital = args.length > 3 ? Integer.parseInt(args[3]) : 16;
        ScopeStandIn scope = new ScopeStandIn(port, model, analog, digital);
        System.out.println("scope stand-in " + model + " listening on 127.0.0.1:" + scope.getPort());
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        String command;
        while ((command = stdin.readLine()) != null) {
            String[] words = command.trim().split("\\s+");
            if (words.length == 3 && words[0].equals("led")) {
                scope.setLed(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            } else if (!command.isBlank()) {
                System.out.println("commands: led B V");
            }
        }
        Thread.currentThread().join();
    }
}
