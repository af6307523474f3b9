/*
 * Asks the system for runtime permissions and reports each answer through an Observable.
 * requestEach answers already-granted permissions at once. It routes the rest through a headless
 * PermissionsFragment, whose map of pending subjects is filled before the system request and
 * emptied as onRequestPermissionsResult answers. request folds those answers into one boolean.
 */
package com.app.base.permissions;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * 向系统申请运行时权限, 以 Observable 返回系统的回答(需在主线程调用)
 */
public class RxPermissions {
	private static final String TAG = "RxPermissionsFragment";
	private static final int REQUEST_CODE = 42;
	private final FragmentActivity activity;

	public RxPermissions(FragmentActivity activity) {
		this.activity = activity;
	}

	/**
	 * 全部授予时为 true
	 */
	public Observable<Boolean> request(final String... permissions) {
		// Emits false as soon as any permission is denied, and true only after every one is
		// granted.
		return requestEach(permissions).all(permission -> permission.granted).toObservable();
	}

	/**
	 * 每项权限发出一个结果
	 */
	public Observable<Permission> requestEach(final String... permissions) {
		// defer makes the checks run at subscription time, not when requestEach is called.
		return Observable.defer(() -> {
			List<Observable<Permission>> results = new ArrayList<>();
			List<String> unrequested = new ArrayList<>();
			PermissionsFragment fragment = null;
			for (String name : permissions) {
				if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED) {
					results.add(Observable.just(new Permission(name, true)));
					continue;
				}
				if (fragment == null) {
					fragment = getFragment();
				}
				// A name already waiting for an answer shares the pending subject and is not asked
				// again.
				PublishSubject<Permission> subject = fragment.subjects.get(name);
				if (subject == null) {
					unrequested.add(name);
					subject = PublishSubject.create();
					fragment.subjects.put(name, subject);
				}
				results.add(subject);
			}
			if (!unrequested.isEmpty()) {
				// All new names go to the system in one request.
				fragment.requestPermissions(unrequested.toArray(new String[0]), REQUEST_CODE);
			}
			// concat keeps the answers in the order the names were given.
			return Observable.concat(results);
		});
	}

	private PermissionsFragment getFragment() {
		FragmentManager manager = activity.getSupportFragmentManager();
		PermissionsFragment fragment = (PermissionsFragment) manager.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new PermissionsFragment();
			// commitNow attaches the fragment at once, so requestPermissions can be called on it
			// right away.
			manager.beginTransaction().add(fragment, TAG).commitNow();
		}
		return fragment;
	}

	/**
	 * 无界面的 Fragment, 接收系统的申请结果
	 */
	public static class PermissionsFragment extends Fragment {
		final Map<String, PublishSubject<Permission>> subjects = new HashMap<>();

		@Override
		public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			if (requestCode != REQUEST_CODE) {
				return;
			}
			// An empty result means the request was interrupted, so every pending name is reported
			// as denied and completed; the loop works on a copy because the map is cleared first.
			if (permissions.length == 0) {
				Map<String, PublishSubject<Permission>> pending = new HashMap<>(subjects);
				subjects.clear();
				for (Map.Entry<String, PublishSubject<Permission>> entry : pending.entrySet()) {
					entry.getValue().onNext(new Permission(entry.getKey(), false));
					entry.getValue().onComplete();
				}
				return;
			}
			for (int i = 0; i < permissions.length; i++) {
				// Removing before emitting lets a later request for the same name start a fresh
				// one.
				PublishSubject<Permission> subject = subjects.remove(permissions[i]);
				if (subject != null) {
					subject.onNext(new Permission(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED));
					subject.onComplete();
				}
			}
		}
	}
}
