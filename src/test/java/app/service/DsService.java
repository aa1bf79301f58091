package app.service;

import app.dao.DsDao;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service
public class DsService {
	@Autowired
	private DsDao dao;

	/** Inserts on the default data source and, when asked, on mysql.default, then fails if asked. */
	public void addRows(String name, boolean onMysql, boolean fail) {
		dao.insert(name);
		if (onMysql) {
			dao.insertOnMysql(name);
		}
		if (fail) {
			throw new IllegalStateException("rolled back");
		}
	}

	/** Reads the default source, druid.second, then the default source again in one read-only transaction. */
	public List<String> queryNamesAcrossSources() {
		return List.of(dao.name(), dao.nameOnSecond(), dao.name());
	}

	public boolean[] getTransactionState() {
		return new boolean[]{TransactionSynchronizationManager.isActualTransactionActive(),
				TransactionSynchronizationManager.isCurrentTransactionReadOnly()};
	}
}
