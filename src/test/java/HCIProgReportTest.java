/*
 * Tests a JavaFX paint program by running its own start() and then checking the results as canvas
 * pixels and window state. Before each test, every open window is hidden and a fresh program is
 * started. The test then finds the paint and tool windows by title and drives them with synthetic
 * mouse events, button fires and menu fires. All scene access goes through fx(), which queues the
 * work on the FX thread and blocks the test thread until it finishes. Colours are compared as
 * Color.toString() strings.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

//プログラム自身のstart()を通して各機能を確かめるテスト
class HCIProgReportTest {

	/**
	 * Kept as a string because at() and selected() return Color.toString() values.
	 */
	private static final String WHITE = Color.WHITE.toString();
	private Stage paint, tool;
	private Canvas cv;

	@BeforeAll
	static void startToolkit() {
		// Platform.startup throws if the toolkit is already running, so it sits in a static
		// @BeforeAll. Disabling implicit exit stops the toolkit from shutting down when
		// startProgram hides every window.
		Platform.startup(() -> {});
		Platform.setImplicitExit(false);
	}

	@BeforeEach
	void startProgram() throws Exception {
		fx(() -> {
			// Copies the list first, because hiding a window removes it from the live
			// Window.getWindows() list while forEach is still walking it.
			new ArrayList<>(Window.getWindows()).forEach(Window::hide);
			new HCIProgReport().start(new Stage());
			paint = stage("ペイント");
			tool = stage("ツール");
			// Type selector: returns the first Canvas found in the paint scene.
			cv = (Canvas) paint.getScene().lookup("Canvas");
			return null;
		});
	}

	//FXスレッドで実行して結果を待つ
	private static <T> T fx(Callable<T> c) throws Exception {
		// Exceptions thrown by c come back from get wrapped in ExecutionException. The ten-second
		// timeout makes a stalled FX thread fail the test with TimeoutException instead of hanging
		// it.
		FutureTask<T> task = new FutureTask<>(c);
		Platform.runLater(task);
		return task.get(10, TimeUnit.SECONDS);
	}

	private static void run(Runnable r) throws Exception {
		fx(Executors.callable(r));
	}

	private static Stage stage(String title) {
		// Throws NoSuchElementException when no showing Stage has exactly this title. It reads the
		// window list, so callers run it inside fx().
		return (Stage) Window.getWindows().stream().filter(w -> w instanceof Stage s && title.equals(s.getTitle())).findFirst().orElseThrow();
	}

	//ノード上の座標(x, y)をシーン座標にしてマウスイベントを送る
	private void mouse(Node n, EventType<MouseEvent> type, double x, double y) throws Exception {
		run(() -> {
			// The event carries scene coordinates and is re-expressed in each handler node's local
			// space during dispatch, so handlers see (x, y) again. Only the primary button is
			// down, the click count is 1 and no modifier keys are set.
			Point2D p = n.localToScene(x, y);
			Event.fireEvent(n, new MouseEvent(type, p.getX(), p.getY(), p.getX(), p.getY(), MouseButton.PRIMARY, 1,
					false, false, false, false, true, false, false, false, false, false, null));
		});
	}

	private void drag(double x1, double y1, double x2, double y2) throws Exception {
		// Sends a single drag step, so shapes see only the press point and the release point.
		mouse(cv, MouseEvent.MOUSE_PRESSED, x1, y1);
		mouse(cv, MouseEvent.MOUSE_DRAGGED, x2, y2);
		mouse(cv, MouseEvent.MOUSE_RELEASED, x2, y2);
	}

	private void click(String id) throws Exception {
		// (15, 15) is inside the chip image. Chips are hit with MOUSE_CLICKED because they are
		// plain nodes with handlers, not buttons.
		mouse(tool.getScene().lookup("#" + id), MouseEvent.MOUSE_CLICKED, 15, 15);
	}

	private void fire(Stage s, String id) throws Exception {
		// Throws ClassCastException if the node with this id is not a button.
		run(() -> ((ButtonBase) s.getScene().lookup("#" + id)).fire());
	}

	private void menu(String id) throws Exception {
		run(() -> {
			// Menu items are not scene nodes, so lookup cannot find them by id. Only top-level
			// items of each menu are searched, every match is fired, and an unknown id does
			// nothing.
			for (Menu m : ((MenuBar) paint.getScene().lookup(".menu-bar")).getMenus())
				for (MenuItem mi : m.getItems())
					if (id.equals(mi.getId())) mi.fire();
		});
	}

	//キャンバスの点の色 (例 0xff0000ff)
	private String at(double x, double y) throws Exception {
		// Takes a full snapshot on every call. Coordinates are truncated to whole pixels.
		return fx(() -> cv.snapshot(null, null).getPixelReader().getColor((int) x, (int) y).toString());
	}

	private boolean blank() throws Exception {
		return fx(() -> {
			// Returns true only if every pixel equals white exactly, so even a faint antialiased
			// edge counts as drawn.
			Image im = cv.snapshot(null, null);
			for (int y = 0; y < im.getHeight(); y++)
				for (int x = 0; x < im.getWidth(); x++)
					if (!im.getPixelReader().getColor(x, y).equals(Color.WHITE)) return false;
			return true;
		});
	}

	//選択中の色を示す画像の色
	private String selected() throws Exception {
		return fx(() -> {
			// Depends on the tool window layout: the root VBox's first child is the colour bar,
			// and its third child is the image showing the current colour.
			HBox colbar = (HBox) ((VBox) tool.getScene().getRoot()).getChildren().get(0);
			return ((ImageView) colbar.getChildren().get(2)).getImage().getPixelReader().getColor(15, 15).toString();
		});
	}

	@Test
	void startShowsBothWindowsWithWhiteCanvasAndBlack() throws Exception {
		assertTrue(paint.isShowing());
		assertTrue(tool.isShowing());
		assertTrue(blank());
		assertEquals(Color.BLACK.toString(), selected());
		// A single press with the default tool and colour already leaves a black dot.
		mouse(cv, MouseEvent.MOUSE_PRESSED, 50, 50);
		assertEquals(Color.BLACK.toString(), at(50, 50));
	}

	@Test
	void clickingAChipSelectsItsColourAndOtherEventsDoNot() throws Exception {
		// Map.of iteration order is unspecified. Each chip therefore paints at its own x (20, 50,
		// ... 230), so the dots never overlap whatever the order.
		Map<String, Color> chips = Map.of("red", Color.RED, "blue", Color.BLUE, "green", Color.GREEN,
				"yellow", Color.YELLOW, "brown", Color.BROWN, "orange", Color.ORANGE, "gray", Color.GRAY, "black", Color.BLACK);
		int x = 20;
		for (var chip : chips.entrySet()) {
			click(chip.getKey());
			assertEquals(chip.getValue().toString(), selected(), chip.getKey());
			mouse(cv, MouseEvent.MOUSE_PRESSED, x, 20);
			assertEquals(chip.getValue().toString(), at(x, 20), chip.getKey());
			x += 30;
		}
		click("red");
		// A press and release without a click event must not change the colour.
		mouse(tool.getScene().lookup("#blue"), MouseEvent.MOUSE_PRESSED, 15, 15);
		mouse(tool.getScene().lookup("#blue"), MouseEvent.MOUSE_RELEASED, 15, 15);
		assertEquals(Color.RED.toString(), selected());
		mouse(cv, MouseEvent.MOUSE_PRESSED, 300, 300);
		assertEquals(Color.RED.toString(), at(300, 300));
	}

	@Test
	void pencilPaintsDotsWhereTheMouseWent() throws Exception {
		// Switches to another tool and back, so the pencil button is tested and not just the
		// default tool.
		fire(tool, "line");
		fire(tool, "pencil");
		click("blue");
		mouse(cv, MouseEvent.MOUSE_PRESSED, 100, 100);
		mouse(cv, MouseEvent.MOUSE_DRAGGED, 200, 150);
		mouse(cv, MouseEvent.MOUSE_RELEASED, 300, 200);
		assertEquals(Color.BLUE.toString(), at(100, 100));
		assertEquals(Color.BLUE.toString(), at(200, 150));
		// A white midpoint shows that no stroke joins the dots. A white release point shows that
		// releasing paints nothing.
		assertEquals(WHITE, at(150, 125));
		assertEquals(WHITE, at(300, 200));
	}

	@Test
	void widthChangesDotAndLine() throws Exception {
		//鉛筆の点の直径は 10 * dm
		fire(tool, "small");
		mouse(cv, MouseEvent.MOUSE_PRESSED, 100, 100);
		fire(tool, "middle");
		mouse(cv, MouseEvent.MOUSE_PRESSED, 200, 100);
		fire(tool, "big");
		mouse(cv, MouseEvent.MOUSE_PRESSED, 300, 100);
		// Each black/white pair brackets the dot edge for one width, checked at offsets from the
		// dot centre.
		assertEquals(Color.BLACK.toString(), at(101, 100));
		assertEquals(WHITE, at(104, 100));
		assertEquals(Color.BLACK.toString(), at(203, 100));
		assertEquals(WHITE, at(207, 100));
		assertEquals(Color.BLACK.toString(), at(308, 100));
		assertEquals(WHITE, at(312, 100));
		//直線の太さは 4 * dm
		fire(tool, "line");
		// Drawn with the last width that was fired, big.
		drag(50, 300, 450, 300);
		assertEquals(Color.BLACK.toString(), at(250, 303));
		assertEquals(WHITE, at(250, 306));
	}

	@Test
	void lineJoinsPressAndRelease() throws Exception {
		fire(tool, "line");
		drag(50, 50, 250, 250);
		assertEquals(Color.BLACK.toString(), at(150, 150));
		// Twenty pixels off the diagonal must stay white, and so must a point past the release
		// end.
		assertEquals(WHITE, at(150, 170));
		assertEquals(WHITE, at(260, 260));
	}

	@Test
	void squareDrawsEdgeOrFilled() throws Exception {
		fire(tool, "square");
		drag(100, 100, 200, 200);
		assertEquals(Color.BLACK.toString(), at(100, 150));
		assertEquals(WHITE, at(150, 150));
		// Toggles the first check box in the tool window, which switches filled drawing on.
		run(() -> ((CheckBox) tool.getScene().lookup(".check-box")).fire());
		drag(300, 300, 400, 400);
		assertEquals(Color.BLACK.toString(), at(350, 350));
		assertEquals(Color.BLACK.toString(), at(302, 302));
		//右下から左上へのドラッグでも描く
		run(() -> ((CheckBox) tool.getScene().lookup(".check-box")).fire());
		// Dragging from bottom-right to top-left must still put the left edge at x = 420, with
		// white inside.
		drag(480, 200, 420, 100);
		assertEquals(Color.BLACK.toString(), at(420, 150));
		assertEquals(WHITE, at(450, 150));
	}

	@Test
	void circleDrawsEdgeOrFilled() throws Exception {
		fire(tool, "circle");
		drag(100, 100, 200, 200);
		assertEquals(Color.BLACK.toString(), at(100, 150));
		assertEquals(WHITE, at(150, 150));
		// The bounding-box corner lies outside the ellipse, so it stays white.
		assertEquals(WHITE, at(101, 101));
		run(() -> ((CheckBox) tool.getScene().lookup(".check-box")).fire());
		drag(300, 300, 400, 400);
		assertEquals(Color.BLACK.toString(), at(350, 350));
		// Filled too, but the corner of the box is still outside the circle.
		assertEquals(WHITE, at(304, 304));
		//上へ、左へのドラッグでも描く
		drag(150, 480, 100, 420);
		assertEquals(Color.BLACK.toString(), at(125, 450));
		run(() -> ((CheckBox) tool.getScene().lookup(".check-box")).fire());
		drag(420, 200, 480, 100);
		assertEquals(Color.BLACK.toString(), at(420, 150));
		assertEquals(WHITE, at(450, 150));
	}

	@Test
	void newMakesTheCanvasWhite() throws Exception {
		drag(100, 100, 300, 300);
		assertFalse(blank());
		menu("clear");
		assertTrue(blank());
	}

	@Test
	void saveWritesThePngAndCancelWritesNothing(@TempDir Path dir) throws Exception {
		click("red");
		mouse(cv, MouseEvent.MOUSE_PRESSED, 100, 100);
		menu("save");
		Stage save = fx(() -> stage("保存"));
		assertTrue(save.isShowing());
		// The name has no extension; the assertion below expects .png to be appended.
		run(() -> ((TextField) save.getScene().lookup(".text-field")).setText(dir.resolve("絵").toString()));
		fire(save, "save");
		assertFalse(save.isShowing());
		var png = ImageIO.read(dir.resolve("絵.png").toFile());
		assertEquals(500, png.getWidth());
		// ARGB values: opaque red where the pencil dot was, opaque white elsewhere.
		assertEquals(0xFFFF0000, png.getRGB(100, 100));
		assertEquals(0xFFFFFFFF, png.getRGB(200, 200));

		menu("save");
		// The same Stage object is shown again for the second save.
		assertTrue(save.isShowing());
		run(() -> ((TextField) save.getScene().lookup(".text-field")).setText(dir.resolve("なし").toString()));
		fire(save, "cancel");
		assertFalse(save.isShowing());
		assertFalse(new File(dir.toFile(), "なし.png").exists());
	}

	@Test
	void closeClosesThePaintWindow() throws Exception {
		menu("close");
		assertFalse(paint.isShowing());
	}

	@Test
	void toolMenuShowsTheToolWindowAgain() throws Exception {
		// Closing only hides the stage, and the menu must show that same object again.
		run(tool::close);
		assertFalse(tool.isShowing());
		menu("tool");
		assertTrue(tool.isShowing());
	}
}
