import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import org.junit.jupiter.api.Test;

public class CpadTest {
    @Test
    public void pressingRegionFiresActionOnAnotherApplet() throws Exception {
        TestPage page = TestPage.inExamples("cpad1.html");
        Label target = (Label) page.place(new Label(), 0, 0, 100, 20, Texts.NAME_PARAM, "title");
        cpad pad = (cpad) page.place(new cpad(), 0, 30, 160, 120, Texts.NAME_PARAM, "pad",
                "reg0", "rect=5,5,70,50", "action0", "title." + Texts.TEXT_COLOR_PARAM + "=ff0000;" + Texts.KEY_PARAM + "=49");
        pad.mousePressed(TestPage.mouse(pad, MouseEvent.MOUSE_PRESSED, 10, 10, 0));
        TestPage.waitFor(() -> "ff0000".equals(target.get(Texts.TEXT_COLOR_PARAM)));
    }
}
