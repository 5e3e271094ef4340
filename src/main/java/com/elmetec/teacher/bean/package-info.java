/**
 * Beans filled from the server's replies. Every reply is {"status":int,"msg":String,"data":…};
 * status 0 is success. The JSON keys the beans read, one set wherever a bean is parsed:
 * <ul>
 * <li>User (login.json, mine.json): teacherId, token, alias, share, name, avatar, gender (0 male,
 * 1 female, 2 unset), phone, provinceNo, provinceName, cityNo, cityName, areaNo, areaName.</li>
 * <li>Province, City, Area (res/raw/region): no, name; the children of a level under "a".</li>
 * <li>Student, Student2 (students.json groups, task items, works): studentId, name, avatar,
 * remarkName, flag, accept, gender, phone, birthday, completed, remindStatus and the six region
 * keys of User.</li>
 * <li>Group: id, name, students.</li>
 * <li>Book (book lists, and the book of a piece): catalogId, catalogTitle, cover.</li>
 * <li>Exercise (appraisals.json items): workId, commitVideo, commiteDate, hasMsg, scoreUrl, the
 * piece as Music reads it (musicId, musicTitle, catalogId, catalogTitle) and the student as
 * Student2 reads it.</li>
 * <li>Wrong: wrongId, wrongTitle, color, wrongNum.</li>
 * <li>Appraisal2 (appraisalDetail.json): timeFrame (seconds), content, audioTime, audio.</li>
 * <li>MusicDetail (Gson; the same reply as Music): musicId, musicTitle, catalogId, catalogTitle,
 * remark, videoSlow, videoCommon, phrases[phraseId, start, end, parts[type, video, claim,
 * remark]].</li>
 * <li>MessageList (Gson): data{size, list[type, assessType, audio, objectKey, createDate,
 * audioTime, content]}.</li>
 * <li>Version (Gson): status, msg, data{type, force, downloadUrl, version, remark}.</li>
 * <li>SearchStudent (Gson): status, msg, data{studentId, avatar, name, phone, cityName,
 * provinceName, sex}.</li>
 * <li>CommonRemark (Gson): status, msg.</li>
 * <li>MyAccount: type, balance, money, detailUrl. MoneyAccount: type ("1" WeChat, "2" Alipay),
 * name. MoneyBalance: balance. BindPayAccount: id. CatalogBanner: picUrl, h5Url, title, content,
 * image.</li>
 * </ul>
 * Text a user types is sent through ValueUtil.convert and decoded on the way back.
 */
package com.elmetec.teacher.bean;
