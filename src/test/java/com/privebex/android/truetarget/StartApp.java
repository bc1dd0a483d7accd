/*
 * Runs the app interactively on Robolectric with native graphics. It starts StubServers, launches
 * the app on a Device, then reads commands from standard input one line at a time until quit or
 * end of input. Each command maps to one Device call; after it, the browser addresses opened are
 * printed and cleared, and the screen is printed again. A failing command prints its exception,
 * and the loop goes on.
 */
package com.privebex.android.truetarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import stubserver.StubServers;

/** The start command (scripts/start.sh): the app on Robolectric with the stand-in servers, driven by commands on standard input. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void run() throws Exception {
        StubServers.start();
        Device device = new Device();
        device.launch();
        device.print(System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println("commands: tap ID|TEXT, type ID TEXT, enter ID, swipe left|down ID|TEXT, back, up, menu ID, allow, deny, scan TEXT, capture IMAGEFILE (the camera's picture), pick IMAGEFILE (the picker's answer), hold LISTID FROM TO (press, hold, drag a row), wifi, jobs (run scheduled jobs), push KEY=VALUE..., notification, wait [MS], png FILE, show, quit");
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            // Splits into at most three parts: the command, the first argument, and the rest with
            // its spaces kept, so type can enter text with spaces.
            String[] w = line.trim().split(" ", 3);
            try {
                switch (w[0]) {
                    // Everything after "tap " is the target, so "tap Sign in" taps "Sign in"; a
                    // bare "tap" throws from substring, and the catch prints it.
                    case "tap": device.tap(line.trim().substring(4)); break;
                    // type without any text types the empty string.
                    case "type": device.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "back": device.back(); break;
                    case "up": device.up(); break;
                    case "allow": device.permissions(true); break;
                    case "deny": device.permissions(false); break;
                    case "menu": device.menu(w[1]); break;
                    // Cuts the four letters of "scan" and trims, so "scan  ABC" scans ABC.
                    case "scan": device.scan(line.trim().substring(4).trim()); break;
                    // substring(8) skips "capture ", and the path is read as given.
                    case "capture": device.capture(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(line.trim().substring(8)))); break;
                    // Copies the file into DCIM and answers the waiting picker with RESULT_OK and
                    // the file's URI.
                    case "pick": device.answer(android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(picked(line.trim().substring(5))))); break;
                    // The rest of the line holds two child indexes, so "hold photo_recyclerview 0
                    // 1" drags child 0 of that view group onto child 1.
                    case "hold": device.holdAndDrag(((android.view.ViewGroup) device.find(w[1])).getChildAt(Integer.parseInt(w[2].split(" ")[0])),
                            ((android.view.ViewGroup) device.find(w[1])).getChildAt(Integer.parseInt(w[2].split(" ")[1]))); break;
                    case "wifi": device.wifi(); break;
                    // The notifications are printed after the jobs run, since uploads report their
                    // outcome there.
                    case "jobs": device.runJobs(); System.out.println("notifications: " + device.notifications()); break;
                    case "enter": device.enter(w[1]); break;
                    // left moves -300 in x and down moves 400 in y; any other word moves 0, 0. The
                    // target is w[2], so "swipe left row" drags row by -300, 0.
                    case "swipe": device.swipe(w[2], w[1].equals("left") ? -300 : 0, w[1].equals("down") ? 400 : 0); break;
                    // Space-separated KEY=VALUE pairs, split at the first = so values may contain
                    // =. A pair without = maps to the empty string, and a repeated key makes toMap
                    // throw, which the catch prints.
                    case "push": device.push(java.util.Arrays.stream(line.trim().substring(5).split(" ")).map(kv -> kv.split("=", 2))
                            .collect(java.util.stream.Collectors.toMap(kv -> kv[0], kv -> kv.length > 1 ? kv[1] : ""))); break;
                    case "notification": device.tapNotification(); break;
                    // With no argument, wait settles for 2000 ms.
                    case "wait": device.settle(w.length > 1 ? Long.parseLong(w[1]) : 2000); break;
                    // png and unknown commands continue, so nothing is reprinted and browsed is
                    // not cleared.
                    case "png": device.png(w[1]); continue;
                    // show calls nothing; it only reaches the print below, which shows the screen
                    // again.
                    case "show": break;
                    default: System.out.println("?"); continue;
                }
                // Printed once and then cleared, so the next command reports only the addresses it
                // opened itself.
                if (!device.browsed.isEmpty()) System.out.println("browser opened: " + device.browsed);
                device.browsed.clear();
                device.print(System.out);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
        }
        // Reached after quit or end of input.
        StubServers.stop();
    }

    /** The picked image as it lies in the device's pictures. */
    private static java.io.File picked(String file) throws java.io.IOException {
        // Only the file's name is kept, so a file from any path lands directly in DCIM, replacing
        // one of the same name.
        java.io.File f = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/" + new java.io.File(file).getName());
        f.getParentFile().mkdirs();
        java.nio.file.Files.copy(java.nio.file.Paths.get(file), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return f;
    }
}
