package make.r2d2.autodb;

import static org.junit.Assert.assertEquals;

import com.jaldezo.monitor.flow.AppTraficStatisBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AutoSaveDBHelperTest {

	private static AppTraficStatisBean bean(String pkg, String date, long bytes) {
		AppTraficStatisBean b = new AppTraficStatisBean();
		b.pkgName = pkg;
		b.date = date;
		b.transmitBytes = bytes;
		b.dateMs = 1.7e12;
		return b;
	}

	@Test
	public void queriesByWhereClauseOrByWholeSelect() {
		AutoSaveDBHelper db = new AutoSaveDBHelper(RuntimeEnvironment.getApplication(), "TRAFFIC", AppTraficStatisBean.class, 1);
		AppTraficStatisBean a = bean("a", "20240105", 100);
		db.insert(a);
		db.insert(bean("b", "20240106", 0));
		a.transmitBytes = 150;
		db.update(a, " pkgName='a' and date='20240105'", null);

		ArrayList<AppTraficStatisBean> where = (ArrayList<AppTraficStatisBean>) db.query(" dateMs >= 0 and transmitBytes > 0 and uid != 1000 ", null);
		assertEquals(1, where.size());
		assertEquals("a", where.get(0).pkgName);
		assertEquals(150, where.get(0).transmitBytes);
		assertEquals(1, where.get(0)._id);
		assertEquals(1.7e12, where.get(0).dateMs, 0);

		ArrayList<AppTraficStatisBean> select = (ArrayList<AppTraficStatisBean>) db.query("select * from AppTraficStatisBean where date = '20240106'", null);
		assertEquals(1, select.size());
		assertEquals("b", select.get(0).pkgName);
		assertEquals(2, select.get(0)._id);

		db.delete(null, null);
		assertEquals(0, db.query("select * from AppTraficStatisBean", null).size());
		db.close();
	}
}
