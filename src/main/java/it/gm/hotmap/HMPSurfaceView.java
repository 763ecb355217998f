/*
 * Hosts the native engine's OpenGL ES 2 drawing: the renderer passes surface creation and each
 * frame to HMPJniInterface, and frames are drawn only when aggiorna asks for one. Touches become a
 * phase plus the pixel coordinates of up to two pointers. The engine's answer decides whether to
 * handle a tap or refresh the scale bar, and every handled touch requests a frame. A tap asks the
 * engine what lies under it and opens that object's editor.
 */
package it.gm.hotmap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The map: the native engine draws it, and touches are passed to the engine as pan, zoom or tap.
 */
public class HMPSurfaceView extends GLSurfaceView {

	public HMPSurfaceView(Context context) {
		super(context);
		init();
	}

	public HMPSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	void init() {
		// GLSurfaceView requires the client version to be set before setRenderer, so these two
		// calls cannot swap.
		setEGLContextClientVersion(2);
		setRenderer(new Renderer() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				HMPJniInterface.OnSurfaceCreated();
			}
			// Size changes are not passed to the engine.
			public void onSurfaceChanged(GL10 gl, int width, int height) {
			}
			public void onDrawFrame(GL10 gl) {
				HMPJniInterface.OnDrawFrame();
			}
		});
		// Frames are drawn only on request, through aggiorna.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	void aggiorna() {
		requestRender();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		HMPJniInterface.Touch_Fase fase;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			// A second finger going down or up also starts or ends a gesture, so the engine sees a
			// fresh pointer set, such as the start of a pinch.
			case MotionEvent.ACTION_POINTER_DOWN:
				fase = HMPJniInterface.Touch_Fase.ftouchStart;
				break;
			case MotionEvent.ACTION_MOVE:
				fase = HMPJniInterface.Touch_Fase.ftouchMove;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				fase = HMPJniInterface.Touch_Fase.ftouchEnd;
				break;
			default:
				// Other actions are not consumed, so the view hands them back to the framework.
				return false;
		}
		// Pixels of the first two pointers: x0,y0[,x1,y1].
		int n = Math.min(event.getPointerCount(), 2);
		// With three fingers down n is still 2, so xy holds 4 values; with one finger it holds 2.
		int[] xy = new int[n*2];
		for (int i=0; i<n; i++) {
			xy[i*2] = (int)event.getX(i);
			xy[i*2+1] = (int)event.getY(i);
		}
		// Phase and result travel as ordinals, so the order of Touch_Fase and Touch_Result must
		// match the engine's numbering.
		int r = HMPJniInterface.Touch(fase.ordinal(), xy);
		if (r == HMPJniInterface.Touch_Result.rtouchTap.ordinal()) {
			tap(xy[0], xy[1]);
		} else if (r == HMPJniInterface.Touch_Result.rtouchZoom.ordinal()) {
			// A zoom changes the map's scale, so the scale bar is recomputed.
			HMPViewScala.aggiorna();
		}
		// A frame is requested after every handled touch, because the render mode draws nothing on
		// its own.
		aggiorna();
		// The main screen's interface is refreshed only after a tap.
		if (r == HMPJniInterface.Touch_Result.rtouchTap.ordinal() && HMPMainActivity.Get() != null)
			HMPMainActivity.Get().aggiornaInterfaccia();
		return true;
	}

	/**
	 * Opens the editor of the object under the tap; with several objects the user picks one
	 * from a list first.
	 */
	void tap(int x, int y) {
		int r = HMPJniInterface.Tap(x, y);
		// Nothing under the finger: no list is read and no editor opens.
		if (r == HMPJniInterface.Tap_Result.tapr_Nessuno.ordinal())
			return;
		final Context c = getContext();
		final ArrayList<JTHMP_SP_OggettoTrovato> cliccati = HMPJniInterface.GetTrovatiOCliccati(HMPJniInterface.HMP_OGGETTI_CLICCATI);
		// Even when Tap reports a hit, an empty or missing list of clicked objects stops here.
		if (cliccati == null || cliccati.size() == 0)
			return;
		if (r == HMPJniInterface.Tap_Result.tapr_SingoloOggettoTrovato.ordinal()) {
			// A single hit opens directly, with index 0 in the clicked list.
			HMPSearchActivity.apriOggetto(c, cliccati.get(0), 0, HMPJniInterface.HMP_OGGETTI_CLICCATI);
		} else {
			// Several hits: the dialog position which is both the index into cliccati and the
			// index passed to the editor.
			String[] nomi = new String[cliccati.size()];
			for (int i=0; i<nomi.length; i++)
				nomi[i] = cliccati.get(i).nome;
			new AlertDialog.Builder(c)
				.setItems(nomi, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						HMPSearchActivity.apriOggetto(c, cliccati.get(which), which, HMPJniInterface.HMP_OGGETTI_CLICCATI);
					}
				})
				.show();
		}
	}
}
