package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The dates are epoch-based longs as received. Nothing here validates that begin is not after end.
 */
public class BanInfo extends ValueObject {
    public String userId; //제재 대상자의 게임베이스 발급 유저 번호
    public String banType;  //제재 유형. 정지 or 영구정지."TEMPORARY" : 정지,"ETERNITY" : 영구정지
    public String message; //제재 사유
    public String csUrl; //공지사항 상세 링크 url
    public String csInfo;  //추가정보
    public long beginDate; //제재가 등록된 시작일시,실제 계정이 정지되거나 서비스 이용이 불가능한 시작 일시를 의미
    public long endDate; //제재가 등록된 끝나는 시간,실제 계정 정지가 풀리거나 서비스 이용이 가능해지는 시점을 의미
}
