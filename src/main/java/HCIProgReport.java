/*
 * A small paint program built with JavaFX: start() builds a paint window with a menu and a 500x500
 * canvas, a tool window, and a modal save dialog. The event handler classes write shared fields:
 * the colour (clr), the thickness factor (dm) and the tool number (dtp). CanvasEvent reads these
 * fields on each mouse event, stores the pointer position in mx/my and nx/ny, and calls one of the
 * draw methods. Saving takes a snapshot of the canvas and writes it as a PNG named from the text
 * field.
 */
import java.awt.image.BufferedImage;
import java.io.File;

import javafx.application.Application;
import javafx.collections.ObservableList;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Modality;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

public class HCIProgReport  extends Application{

	/**
	 * The three windows: paintStage holds the canvas, toolStage the palette, saveStage the
	 * file-name dialog; the handlers show and close them.
	 */
	private Stage toolStage, paintStage, saveStage;
	private Canvas cv;

	//設定パラメータ
	private Color clr;//描画色
	/**
	 * mx/my hold the press point (for the pencil, the current point) and nx/ny the release point;
	 * dm scales the pencil size and the stroke width, 1.0 being the starting "middle" size.
	 */
	private double mx, my, nx, ny, dm = 1.0;
	/**
	 * Set by ButtonEvent to 0 pencil, 1 line, 2 square, 3 circle; CanvasEvent branches on it.
	 */
	private int dtp = 0; // dtp = 0は鉛筆を表す
	private ImageView iv;
	/**
	 * Indexed in the same order as the igvi swatches, so ColorEvent can copy img[i] into iv when
	 * swatch i is clicked.
	 */
	private Image[] img;
	/**
	 * Read when each shape is drawn, so toggling it affects only shapes drawn after the change.
	 */
	private CheckBox cb;
	/**
	 * Read only by saveCanvas, so the name in effect is whatever the field holds when Save is
	 * pressed.
	 */
	private TextField tf;

	@Override
	public void start(Stage primaryStage) throws Exception {

		//メニューのオブジェクト
		MenuBar mb = new MenuBar();
		mb.setBackground(new Background(new BackgroundFill(Color.LIGHTGRAY, null, null)));
		Menu filemenu = new Menu("ファイル");
		Menu tview = new Menu("表示");
		MenuItem crtxt = new MenuItem("新規作成");
		MenuItem savet = new MenuItem("保存");
		MenuItem clts = new MenuItem("閉じる");
		MenuItem tv = new MenuItem("ツール");
		crtxt.setId("clear");
		savet.setId("save");
		clts.setId("close");
		tv.setId("tool");

		//メニューの作成
		ObservableList<Menu> mnuItem = mb.getMenus();
		mnuItem.add(filemenu);
		mnuItem.add(tview);
		ObservableList<MenuItem> fm = filemenu.getItems();
		fm.add(crtxt);
		fm.add(savet);
		fm.add(clts);
		ObservableList<MenuItem> tm = tview.getItems();
		tm.add(tv);

		//メニューのリスナー
		MenuToolEvent mtd = new MenuToolEvent();
		// The handler sits on the two Menus rather than on each item; the item that was chosen
		// arrives as the event target.
		filemenu.addEventHandler(ActionEvent.ANY, mtd);
		tview.addEventHandler(ActionEvent.ANY, mtd);


		//キャンバスのオブジェクトの作成とセットアップ
		cv = new Canvas(500, 500);
		GraphicsContext gc = cv.getGraphicsContext2D();
		gc.setFill(Color.WHITE);
		// The canvas starts transparent, so it is painted white here; saved snapshots then get a
		// white background, and "clear" repaints the same white.
		gc.fillRect(0, 0, cv.getWidth(), cv.getHeight());
		//キャンバスのリスナー
		CanvasEvent cd = new CanvasEvent();
		// Registered for every mouse event type; CanvasEvent keeps only press, drag and release,
		// according to the current tool.
		cv.addEventHandler(MouseEvent.ANY, cd);

		//キャンバスの連結
		VBox root = new VBox();
		ObservableList<Node> node = root.getChildren();
		node.add(mb);
		node.add(cv);
		root.setBackground(null);


		//レイアウト部品のインスタンス化
		Label lcol = new Label("色　　　");
		Label sercol = new Label("選択中：");
		Label lnc = new Label("太さ");
		Label shape = new Label("図形");
		Label fillbox = new Label("　　　　・塗りつぶし");

		//レイアウト部品のフォントに関するおぷしょん
		Font fnt = new Font(20);
		lcol.setFont(fnt);
		lnc.setFont(fnt);
		shape.setFont(fnt);
		fillbox.setFont(new Font(15));

		//カラーの画像操作のインスタンス化
		iv = new ImageView("black.png");
		// Must match the initial iv image (black) so the "selected" preview agrees with the real
		// drawing colour before any swatch is clicked.
		clr = Color.BLACK;
		//カラーの画像配列の作成
		img = new Image[8];
		img[0] = new Image("red.png");
		img[1] = new Image("blue.png");
		img[2] = new Image("green.png");
		img[3] = new Image("yellow.png");
		img[4] = new Image("brown.png");
		img[5] = new Image("orange.png");
		img[6] = new Image("gray.png");
		img[7] = new Image("black.png");
		//カラーの表示画像のインスタンス化
		ImageView[] igvi = new ImageView[8];
		igvi[0] = new ImageView("red.png");
		igvi[1] = new ImageView("blue.png");
		igvi[2] = new ImageView("green.png");
		igvi[3] = new ImageView("yellow.png");
		igvi[4] = new ImageView("brown.png");
		igvi[5] = new ImageView("orange.png");
		igvi[6] = new ImageView("gray.png");
		igvi[7] = new ImageView("black.png");
		//カラーの表示画像のセッティング
		igvi[0].setId("red");
		igvi[1].setId("blue");
		igvi[2].setId("green");
		igvi[3].setId("yellow");
		igvi[4].setId("brown");
		igvi[5].setId("orange");
		igvi[6].setId("gray");
		igvi[7].setId("black");

		//ImageViewのリスナーの宣言
		ColorEvent colorEvent = new ColorEvent();
		// One shared handler serves all eight swatches and tells them apart by the ids set above.
		igvi[0].addEventHandler(MouseEvent.ANY, colorEvent);
		igvi[1].addEventHandler(MouseEvent.ANY, colorEvent);
		igvi[2].addEventHandler(MouseEvent.ANY, colorEvent);
		igvi[3].addEventHandler(MouseEvent.ANY, colorEvent);
		igvi[4].addEventHandler(MouseEvent.ANY, colorEvent);
		igvi[5].addEventHandler(MouseEvent.ANY, colorEvent);
		igvi[6].addEventHandler(MouseEvent.ANY, colorEvent);
		igvi[7].addEventHandler(MouseEvent.ANY, colorEvent);

		//グリッドパネルの作成
		GridPane gp = new GridPane();
		gp.add(igvi[0], 0, 0);
		gp.add(igvi[1], 1, 0);
		gp.add(igvi[2], 2, 0);
		gp.add(igvi[3], 3, 0);
		gp.add(igvi[4], 0, 1);
		gp.add(igvi[5], 1, 1);
		gp.add(igvi[6], 2, 1);
		gp.add(igvi[7], 3, 1);
		//色の画像の余白空間
		gp.setHgap(10);
		gp.setVgap(10);
		gp.setPadding(new Insets(15));
		//ペインの背景色設定
		gp.setBackground(new Background(new BackgroundFill(Color.LIGHTGRAY, null, null)));

		//ラジオボタンの宣言
		RadioButton rdb[] = new RadioButton[3];
		rdb[0] = new RadioButton("小");
		rdb[1] = new RadioButton("中");
		rdb[2] = new RadioButton("大");
		ToggleGroup tg = new ToggleGroup();
		rdb[0].setToggleGroup(tg);
		rdb[1].setToggleGroup(tg);
		rdb[2].setToggleGroup(tg);
		// Preselecting "middle" matches the initial dm of 1.0; a different default button would
		// disagree with dm until a button is clicked.
		rdb[1].setSelected(true);
		//ラジオボタンのIDの設定
		rdb[0].setId("small");
		rdb[1].setId("middle");
		rdb[2].setId("big");

		//ラジオボタンのリスナーの設定
		RadioButtonEvent radioButtonEvent = new RadioButtonEvent();
		rdb[0].addEventHandler(ActionEvent.ANY, radioButtonEvent);
		rdb[1].addEventHandler(ActionEvent.ANY, radioButtonEvent);
		rdb[2].addEventHandler(ActionEvent.ANY, radioButtonEvent);


		//横並び色バーの作成
		HBox colbar = new HBox();
		ObservableList<Node> barnode = colbar.getChildren();
		barnode.add(lcol);
		barnode.add(sercol);
		barnode.add(iv);
		colbar.setSpacing(10);

		//横並び線の太さバーの作成
		HBox hbox[] = new HBox[4];
		hbox[0] = new HBox();
		hbox[0].getChildren().addAll(rdb);
		hbox[0].setSpacing(30);
		hbox[0].setPadding(new Insets(10));
		hbox[0].setBackground(new Background(new BackgroundFill(Color.LIGHTGRAY, null, null)));


		//ボタンのインスタンス化
		Button pen = new Button("鉛筆");
		Button line = new Button("直線");
		Button sqbt = new Button();
		Button circle = new Button();

		//ボタンの設定
		pen.setFont(new Font(13));
		line.setFont(new Font(13));
		pen.setGraphic(new ImageView("pencil.png"));
		line.setGraphic(new ImageView("line.png"));
		sqbt.setGraphic(new ImageView("square.png"));
		circle.setGraphic(new ImageView("circle.png"));
		sqbt.setPrefWidth(90);
		circle.setPrefWidth(90);

		//ボタンのIDの設定
		pen.setId("pencil");
		line.setId("line");
		sqbt.setId("square");
		circle.setId("circle");

		//ボタンのリスナーの設定
		ButtonEvent btd = new ButtonEvent();
		pen.addEventHandler(ActionEvent.ANY, btd);
		line.addEventHandler(ActionEvent.ANY, btd);
		sqbt.addEventHandler(ActionEvent.ANY, btd);
		circle.addEventHandler(ActionEvent.ANY, btd);

		//チェックボックス
		cb = new CheckBox();

		//横並びペンバーの作成
		hbox[1] = new HBox();
		ObservableList<Node> pen_line_node = hbox[1].getChildren();
		pen_line_node.add(pen);
		pen_line_node.add(line);
		hbox[1].setSpacing(5);

		//横並び図形バーの作成
		hbox[2] = new HBox();
		ObservableList<Node> fig_node = hbox[2].getChildren();
		fig_node.add(sqbt);
		fig_node.add(circle);
		hbox[2].setSpacing(5);

		//横並び塗りつぶしバーの作成
		hbox[3] = new HBox();
		ObservableList<Node> cb_node = hbox[3].getChildren();
		cb_node.add(fillbox);
		cb_node.add(cb);
		hbox[3].setSpacing(10);
		hbox[3].setPadding(new Insets(10));

		//コントロールバーの作成
		VBox ctvbar = new VBox();
		ObservableList<Node> cn = ctvbar.getChildren();
		cn.add(colbar);
		cn.add(gp);
		cn.add(lnc);
		cn.add(hbox[0]);
		cn.add(hbox[1]);
		cn.add(shape);
		cn.add(hbox[2]);
		cn.add(hbox[3]);
		ctvbar.setPadding(new Insets(10));
		ctvbar.setSpacing(10);


		//セーブバーの生成
		Label svltxt = new Label("ファイル名を入力してください");
		tf = new TextField("画像");
		tf.setPromptText("ファイル名指定");
		Button sv = new Button("保存");
		Button cl = new Button("キャンセル");
		sv.setId("save");
		cl.setId("cancel");
		// The dialog buttons share the tool buttons' handler, which routes on the ids "save" and
		// "cancel".
		sv.addEventHandler(ActionEvent.ANY, btd);
		cl.addEventHandler(ActionEvent.ANY, btd);

		//セーブバー背景の設定
		HBox hb = new HBox();
		ObservableList<Node> svhbox = hb.getChildren();
		svhbox.add(sv);
		svhbox.add(cl);
		hb.setSpacing(100);
		VBox svbox = new VBox();
		ObservableList<Node> svnode = svbox.getChildren();
		svnode.add(svltxt);
		svnode.add(tf);
		svnode.add(hb);
		svbox.setPadding(new Insets(10));
		svbox.setSpacing(15);

		//シーンとステージの準備
		Scene sc = new Scene(ctvbar, 200, 470);
		Scene sc2 = new Scene(root);
		Scene sc3 = new Scene(svbox);

		//各ステージの準備
		toolStage = new Stage();
		paintStage = new Stage();
		saveStage = new Stage();

		//ステージのシーンセッティング
		toolStage.setScene(sc);
		paintStage.setScene(sc2);
		saveStage.setScene(sc3);

		//ステージの名前
		toolStage.setTitle("ツール");
		paintStage.setTitle("ペイント");
		saveStage.setTitle("保存");

		//ステージの配置
		toolStage.setX(940);
		toolStage.setY(58);

		//ステージの紐づけ
		toolStage.initOwner(paintStage);

		//saveStageのモーダル化に関するもの
		saveStage.initOwner(paintStage);
		// initModality has to be called before the stage is shown; APPLICATION_MODAL blocks input
		// to the paint and tool windows while the dialog is open.
		saveStage.initModality(Modality.APPLICATION_MODAL);

		//ステージの表示
		paintStage.show();
		toolStage.show();
	}

	//鉛筆
	private void pen_drawCanvas(){
		GraphicsContext gc = cv.getGraphicsContext2D();
		gc.setFill(clr);
		// Stamps a dot of diameter 10*dm centred on the pointer; e.g. at (100,100) with dm=1 the
		// oval box is (95,95,10,10), and "big" (dm=2) gives a 20 px dot.
		gc.fillOval(mx - 10 * dm / 2, my - 10 * dm / 2, 10 * dm, 10 * dm);
	}

	//直線
	private void line_drawCanvas(){
		GraphicsContext gc = cv.getGraphicsContext2D();
		// Stroke width is 4*dm: 2, 4 or 8 px for small, middle and big.
		gc.setLineWidth(4 * dm);
		gc.setStroke(clr);
		// Called on press with nx/ny equal to mx/my (a zero-length line) and again on release with
		// the real end point; no preview is drawn during the drag.
		gc.strokeLine(mx, my, nx, ny);
	}

	//四角
	private void square_drawCanvas(){
		GraphicsContext gc = cv.getGraphicsContext2D();
		if(cb.isSelected()){
			//塗りつぶしあり
			gc.setFill(clr);
			// min/abs make any drag direction work: a press at (100,50) and a release at (40,80)
			// give x=40, y=50, w=60, h=30.
			gc.fillRect(Math.min(mx, nx), Math.min(my, ny), Math.abs(nx - mx), Math.abs(ny - my));
		} else{
			//塗りつぶしなし
			gc.setLineWidth(4 * dm);
			gc.setStroke(clr);
			gc.strokeRect(Math.min(mx, nx), Math.min(my, ny), Math.abs(nx - mx), Math.abs(ny - my));
		}
	}

	//円
	private void circle_drawCanvas(){
		GraphicsContext gc = cv.getGraphicsContext2D();
		if(cb.isSelected()){
			//塗りつぶしあり
			gc.setFill(clr);
			// The drag rectangle is the ellipse's bounding box, so unequal sides give an oval
			// rather than a circle.
			gc.fillOval(Math.min(mx, nx), Math.min(my, ny), Math.abs(nx - mx), Math.abs(ny - my));
		} else{
			//塗りつぶしなし
			gc.setLineWidth(4 * dm);
			gc.setStroke(clr);
			gc.strokeOval(Math.min(mx, nx), Math.min(my, ny),Math.abs(nx - mx), Math.abs(ny - my));
		}
	}

	//保存
	private void saveCanvas(){
		// The ".png" suffix is always appended, and the path is relative to the working directory;
		// the text "sketch" becomes sketch.png there.
		String filename = tf.getText() + ".png";
		WritableImage wimg = new WritableImage((int)cv.getWidth(), (int)cv.getHeight());
		// Renders the canvas into wimg, which is sized to the canvas, so the file is 500x500.
		cv.snapshot(null, wimg);
		File fl = new File(filename);
		try {
			BufferedImage bimg = SwingFXUtils.fromFXImage(wimg, null);
			// Any exception from the conversion or the write is caught below with no report, so
			// ButtonEvent still closes the dialog.
			ImageIO.write(bimg, "png", fl);
		} catch (Exception e) {
		}

	}


	//リスナー関係
	//メニューに関する部分
	private class MenuToolEvent implements EventHandler<ActionEvent>{
		//引数：ActionEvent
		public void handle(ActionEvent event){
			// Safe to cast because only MenuItems are added to these two menus.
			MenuItem mi = (MenuItem)event.getTarget();

			//Canvasの中身を新しくする
			if(mi.getId() == "clear"){
				GraphicsContext gc = cv.getGraphicsContext2D();
				gc.setFill(Color.WHITE);
				gc.fillRect(0, 0, cv.getWidth(), cv.getHeight());
			}
			//保存
			if(mi.getId() == "save"){
				// The dialog is modal, so drawing is blocked until Save or Cancel closes it.
				saveStage.show();
			}
			//閉じる
			if(mi.getId() == "close"){
				paintStage.close();
			}
			//ツール
			if(mi.getId() == "tool"){
				toolStage.show();
			}
		}
	}

	//色設定に関する部分
	private class ColorEvent implements EventHandler<MouseEvent>{
		//引数：MouseEvent
		public void handle(MouseEvent event){
			EventType etp = event.getEventType();
			ImageView target = (ImageView)event.getTarget();
			// Every other mouse event reaching a swatch is ignored; only a completed click changes
			// the colour.
			if(etp == MouseEvent.MOUSE_CLICKED){
				String idn = target.getId();
				if(idn.equals("red")){
					iv.setImage(img[0]);
					clr = Color.RED;
				}
				if(idn.equals("blue")){
					iv.setImage(img[1]);
					clr = Color.BLUE;
				}
				if(idn.equals("green")){
					iv.setImage(img[2]);
					clr = Color.GREEN;
				}
				if(idn.equals("yellow")){
					iv.setImage(img[3]);
					clr = Color.YELLOW;
				}
				if(idn.equals("brown")){
					iv.setImage(img[4]);
					clr = Color.BROWN;
				}
				if(idn.equals("orange")){
					iv.setImage(img[5]);
					clr = Color.ORANGE;
				}
				if(idn.equals("gray")){
					iv.setImage(img[6]);
					clr = Color.GRAY;
				}
				if(idn.equals("black")){
					iv.setImage(img[7]);
					clr = Color.BLACK;
				}
			}
		}
	}

	//ラジオボタンに関する部分
	private class RadioButtonEvent implements EventHandler<ActionEvent>{
		//引数：ActionEvent
		public void handle(ActionEvent event){
			RadioButton rb = (RadioButton)event.getTarget();

			//線の太さの設定
			if(rb.getId() == "small"){
				// dm=0.5 gives a 5 px pencil dot and a 2 px stroke.
				dm = 0.5;
			}
			if(rb.getId() == "middle"){
				dm = 1;
			}
			if(rb.getId() == "big"){
				// dm=2 gives a 20 px dot and an 8 px stroke.
				dm = 2;
			}
		}
	}

	//ボタンに関する部分
	private class ButtonEvent implements EventHandler<ActionEvent>{
		public void handle(ActionEvent event){
			// Tool buttons only change dtp; the next canvas press uses the new tool.
			Button b = (Button)event.getTarget();
			if(b.getId() == "pencil"){
				dtp = 0;
			}
			if(b.getId() == "line"){
				dtp = 1;
			}
			if(b.getId() == "square"){
				dtp = 2;
			}
			if(b.getId() == "circle"){
				dtp = 3;
			}
			if(b.getId() == "save"){
				// Writes first, then closes the dialog, so the file name is read while the dialog
				// is still open.
				saveCanvas();
				saveStage.close();
			}
			if(b.getId() == "cancel"){
				saveStage.close();
			}
		}
	}

	//キャンバスに関する部分
	private class CanvasEvent implements EventHandler<MouseEvent>{
		//引数：MouseEvent
		public void handle(MouseEvent event){
			// Only one dtp branch can match, so each event is handled by exactly one tool.
			EventType etp = event.getEventType();
			//鉛筆
			if(dtp == 0){
				//押した時
				if(etp == MouseEvent.MOUSE_PRESSED){
					// Both press and drag stamp a single dot at the pointer, so a fast drag leaves
					// separate dots instead of a joined stroke.
					mx = event.getX();
					my = event.getY();
					//以下Canvas描写に関するプログラム
					pen_drawCanvas();
				}
				//ドラッグ
				if(etp == MouseEvent.MOUSE_DRAGGED){
					mx = event.getX();
					my = event.getY();
					//以下Canvas描写に関するプログラム
					pen_drawCanvas();
				}
			}
			//直線
			if(dtp == 1){
				//マウスを押し始めた時点
				if(etp == MouseEvent.MOUSE_PRESSED){
					mx = event.getX();
					my = event.getY();
					// Setting the end point to the press point makes the press-time draw
					// zero-length instead of reusing a stale end point from the previous shape.
					nx = mx;
					ny = my;
					//以下Canvas描写に関するプログラム
					line_drawCanvas();
				}
				//マウス離した時
				if(etp == MouseEvent.MOUSE_RELEASED){
					// On release the line joins the press point to the release point.
					nx = event.getX();
					ny = event.getY();
					//以下Canvas描写に関するプログラム
					line_drawCanvas();
				}
			}
			//四角
			if(dtp == 2){
				//押した時
				if(etp == MouseEvent.MOUSE_PRESSED){
					mx = event.getX();
					my = event.getY();
					// Same reset as for lines, so the press-time draw is a zero-size rectangle.
					nx = mx;
					ny = my;
					//以下Canvas描写に関するプログラム
					square_drawCanvas();
				}
				//離した時
				if(etp == MouseEvent.MOUSE_RELEASED){
					// The release point becomes the opposite corner; square_drawCanvas sorts the
					// corners itself.
					nx = event.getX();
					ny = event.getY();
					//以下Canvas描写に関するプログラム
					square_drawCanvas();
				}
			}
			//円
			if(dtp == 3){
				//押した時
				if(etp == MouseEvent.MOUSE_PRESSED){
					mx = event.getX();
					my = event.getY();
					nx = mx;
					ny = my;
					//以下Canvas描写に関するプログラム
					circle_drawCanvas();
				}
				//離した時
				if(etp == MouseEvent.MOUSE_RELEASED){
					// As with the rectangle, the release point fixes the far corner of the
					// ellipse's bounding box.
					nx = event.getX();
					ny = event.getY();
					//以下Canvas描写に関するプログラム
					circle_drawCanvas();
				}
			}
		}
	}

	//main文
	public static void main(String args[]){
		// launch creates the application instance and calls start on the JavaFX application
		// thread.
		launch(args);
	}
}
