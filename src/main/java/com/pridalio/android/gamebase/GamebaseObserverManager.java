package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.Observable;
import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.observer.ObservableActionHandlerFactory;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.observer.ObserverMessage;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 외부에 Gamebase의 이벤트를 전달하는 Observer pattern Manager 클래스 Observer pattern을 사용하여
 * Gamebase에서 일어난 이벤트를 Gamebase를 전달받을 수 있다. <br/>
 */
final class GamebaseObserverManager implements Observable {

    /**
     * GamebaseObserverManager 클래스를 식별하기 위한 TAG
     */
    private static final String TAG = GamebaseObserverManager.class.getSimpleName();

    /**
     * 외부 Observer 리스너
     */
    private Set<Observer> mGamebaseObservers = new CopyOnWriteArraySet<Observer>();

    /**
     * Gamebase observer manager의 ObservableActionHandler 연결을 위한 Factory
     */
    public ObservableActionHandlerFactory mHandlerFactory = new ObservableActionHandlerFactory();

    /**
     * ObservableActionHandler가 완료된 후 호출되는 리스너
     */
    private ObservableActionHandler.OnObservableActionHandlerFinishedListener mHandlerFinishedListener  =  new ObservableActionHandler.OnObservableActionHandlerFinishedListener() {

        @Override
        public void onFinished(ObserverMessage message) {
            // 이벤트 처리를 담당하는 ObservableActionHandler에서 처리가 완료되면
            // 통지 이벤트를 발생시킨다.
            notifyAllObservers(message);
        }
    };

    /**
     * 인스턴스를 얻는다.
     *
     * @return 인스턴스
     */
    public static GamebaseObserverManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * 싱글톤 패턴 구현을 위한 static inner 클래스
     */
    private static class Singleton {

        /**
         * Created on the first getInstance() call, and that creation is thread-safe through class
         * initialization.
         */
        public static final GamebaseObserverManager INSTANCE = new GamebaseObserverManager();
    }

    private GamebaseObserverManager() {
    }

    /**
     * Gamebase 외부의 Observer에 Observer을 추가한다.
     * Gamebase의 이벤트를 전달받고자 하는 경우 Observer Pattern을 따라 설정하도록 한다.<br/>
     * @param observer 등록할 Observer 객체
     */
    @Override
    public void addObserver(Observer observer) {
        if (observer == null) {
            Logger.w(TAG, "The observer can not be null.");
            return;
        }

        // add() returns true only when the observer was newly added. false means it was already
        // present and triggers the warning.
        boolean isAdded = mGamebaseObservers.add(observer);

        if (!isAdded) {
            Logger.w(TAG, "Adding Observer failed. Gamebase already have a same observer.");
        }
    }

    /**
     * Gamebase 외부의 Observer를 제거한다.<br/>
     * Gamebase 의 이벤트 통지 대상에서 제외하고자 하는 observer를 제거한다.
     *
     * @param observer 제거할 Observer
     */
    @Override
    public void removeObserver(Observer observer) {
        if (observer == null) {
            Logger.w(TAG, "The observer can not be null.");
            return;
        }

        // remove() returns false when the observer was not registered.
        boolean isRemoved = mGamebaseObservers.remove(observer);

        if (!isRemoved) {
            Logger.w(TAG, "Removing Observer failed."
                    + " Gamebase does not have the observer(" + observer.toString() + ").");
        }
    }

    /**
     * 외부 Observer에서 모든 Observer를 제거한다.<br/>
     * Gamebase의 이벤트를 구독하고자 하는 Observer들을 일괄 제거한다.
     * Gamebase의 이벤트 구독을 모두 해지하는 경우 유용하다.
     */
    @Override
    public void removeAllObserver() {
        // Gamebase observer set을 clear한다.
        mGamebaseObservers.clear();
    }

    /**
     * 전달된 정보를 사용하여 이벤트가 통지될 메시지를 생성한다.<br/>
     * ObserverData에 담겨진 정보를 사용해 observer 이벤트 처리가 필요한 작업을 {@link ObservableActionHandler}에서
     * 수행하도록 한다. ObservableActionHandler에서 일련의 작업이 완료되면 {@link #notifyAllObservers(ObserverMessage)} 호출한다.<br/>
     *
     * @param data 등록된 이벤트에 전달할 데이터
     */
    @Override
    public void onUpdate(ObserverData data) {
        // Observable 처리를 위한 ActionHandler를 생성한다.
        // ActionHandler의 종료 통지를 받기 위한 리스너를 설정한다.
        ObservableActionHandler handler = mHandlerFactory.create(data);
        // The handler chosen for this data reports completion through mHandlerFinishedListener,
        // which then notifies all observers.
        handler.onReceive(mHandlerFinishedListener);
    }

    /**
     * {@link ObservableActionHandler}에서 모든 작업이 완료된 후 호출되는 이벤트 전파 메소드<br/>
     * 전달된 {@link ObserverMessage}는 등록된 모든 Observer 리스너를 통해 전달된다. 단순 전달만 하기 때문에
     * 별도로 쓰레드 관리를 지원하지 않으며, 별도 쓰레드 처리를 하기 위해서는 전달받은 Observer 객체에서 쓰레드 관리를
     * 해주어야 한다.<br/>
     *
     * @param message 전달할 메시지 데이터 객체
     */
    @Override
    public void notifyAllObservers(ObserverMessage message) {
        // CopyOnWriteArraySet iterates over a snapshot, so observers may add or remove observers
        // during notification. Observers are called on the caller's thread.
        for (Observer observer : mGamebaseObservers) {
            // An exception from one observer is caught, so the remaining observers still receive
            // the message.
            try {
                observer.onUpdate(message);
            } catch (Exception e) {
                // observer 처리 중 발생한 예외는 stack trace 출력 후 경고 로그만 남긴다.
                e.printStackTrace();
                Logger.w(TAG, "The GamebaseObserver is null."
                        + " Please check the observer callee.");
            }
        }
    }
}
