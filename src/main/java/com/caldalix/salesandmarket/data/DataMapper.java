/*
 * Converts network response models and local database rows into the beans that lists and screens
 * display. Each method walks its input in order and builds one new bean per element, so output
 * order follows input order; a few methods also drop elements, insert a header row, append gift
 * rows or nest child lists. Recurring conventions are integer server flags turned into booleans
 * with `> 0` or `== 1`, pay type codes mapped to PayType.CASH or PayType.SCORE, and picture or URL
 * fields turned into Strings with `+ ""`. Some mappers call others: shippingBills uses
 * shippingBillProducts, transactionRecordMonths uses transactionRecords, comments uses comment2s,
 * orders uses orderProducts, addresses uses address, and GetUserIntegralLogModel2ScoreMonth uses
 * ScoreModel2Score. The class holds no fields, so calls need no set-up or ordering.
 */
package com.caldalix.salesandmarket.data;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.caldalix.salesandmarket.data.bean.Article;
import com.caldalix.salesandmarket.data.bean.Ask;
import com.caldalix.salesandmarket.data.bean.Banner;
import com.caldalix.salesandmarket.data.bean.Book;
import com.caldalix.salesandmarket.data.bean.BoughtShopProduct;
import com.caldalix.salesandmarket.data.bean.BuyGift;
import com.caldalix.salesandmarket.data.bean.CartGift;
import com.caldalix.salesandmarket.data.bean.CartProduct;
import com.caldalix.salesandmarket.data.bean.Comment;
import com.caldalix.salesandmarket.data.bean.Comment1;
import com.caldalix.salesandmarket.data.bean.ConfirmOrderProduct;
import com.caldalix.salesandmarket.data.bean.ConfirmPeriodicalProduct;
import com.caldalix.salesandmarket.data.bean.ConfirmPeriodicalProductGift;
import com.caldalix.salesandmarket.data.bean.Coupon;
import com.caldalix.salesandmarket.data.bean.Course;
import com.caldalix.salesandmarket.data.bean.DemandCourseHome;
import com.caldalix.salesandmarket.data.bean.DownloadedLesson;
import com.caldalix.salesandmarket.data.bean.DownloadingLesson;
import com.caldalix.salesandmarket.data.bean.EBook;
import com.caldalix.salesandmarket.data.bean.ExpertAskTab;
import com.caldalix.salesandmarket.data.bean.FavoritePaper;
import com.caldalix.salesandmarket.data.bean.Follow;
import com.caldalix.salesandmarket.data.bean.Friend;
import com.caldalix.salesandmarket.data.bean.HotKeyword;
import com.caldalix.salesandmarket.data.bean.Lesson;
import com.caldalix.salesandmarket.data.bean.LessonPic;
import com.caldalix.salesandmarket.data.bean.ListeningPeriodical;
import com.caldalix.salesandmarket.data.bean.Magazine;
import com.caldalix.salesandmarket.data.bean.Message;
import com.caldalix.salesandmarket.data.bean.MyPreciousPeriodicalCollectionItem;
import com.caldalix.salesandmarket.data.bean.Note;
import com.caldalix.salesandmarket.data.bean.Order;
import com.caldalix.salesandmarket.data.bean.OrderProduct;
import com.caldalix.salesandmarket.data.bean.Package;
import com.caldalix.salesandmarket.data.bean.Payment;
import com.caldalix.salesandmarket.data.bean.Period;
import com.caldalix.salesandmarket.data.bean.PlayHistory;
import com.caldalix.salesandmarket.data.bean.Product;
import com.caldalix.salesandmarket.data.bean.ReceptionProduct;
import com.caldalix.salesandmarket.data.bean.RewardRecord;
import com.caldalix.salesandmarket.data.bean.SalesBook;
import com.caldalix.salesandmarket.data.bean.SalesRecord;
import com.caldalix.salesandmarket.data.bean.Score;
import com.caldalix.salesandmarket.data.bean.ScoreMonth;
import com.caldalix.salesandmarket.data.bean.SearchHistory;
import com.caldalix.salesandmarket.data.bean.SelectAddress;
import com.caldalix.salesandmarket.data.bean.ShippingBill;
import com.caldalix.salesandmarket.data.bean.ShippingBillProduct;
import com.caldalix.salesandmarket.data.bean.ShopCategoryChild;
import com.caldalix.salesandmarket.data.bean.ShopCategoryParent;
import com.caldalix.salesandmarket.data.bean.ShopProduct;
import com.caldalix.salesandmarket.data.bean.ShopProductBanner;
import com.caldalix.salesandmarket.data.bean.Streaming;
import com.caldalix.salesandmarket.data.bean.TransactionRecord;
import com.caldalix.salesandmarket.data.bean.TransactionRecordMonth;
import com.caldalix.salesandmarket.data.bean.Voucher;
import com.caldalix.salesandmarket.data.bean.Watch;
import com.caldalix.salesandmarket.data.bean.WhiteHorse;
import com.caldalix.salesandmarket.data.bean.Writer;
import com.caldalix.salesandmarket.data.bean.WriterAsk;
import com.caldalix.salesandmarket.data.bean.WriterCourse;
import com.caldalix.salesandmarket.data.db.DownloadedLessonDb;
import com.caldalix.salesandmarket.data.db.PlayHistoryDb;
import com.caldalix.salesandmarket.data.db.SearchHistoryDb;
import com.caldalix.salesandmarket.data.net.model.AddressModel;
import com.caldalix.salesandmarket.data.net.model.AlbumEBookModel;
import com.caldalix.salesandmarket.data.net.model.AskModel;
import com.caldalix.salesandmarket.data.net.model.AvatarUrlModel;
import com.caldalix.salesandmarket.data.net.model.BannerModel;
import com.caldalix.salesandmarket.data.net.model.CartGiftModel;
import com.caldalix.salesandmarket.data.net.model.CartProductModel;
import com.caldalix.salesandmarket.data.net.model.ClassHourPicurl;
import com.caldalix.salesandmarket.data.net.model.CollectionModel;
import com.caldalix.salesandmarket.data.net.model.Comment1Model;
import com.caldalix.salesandmarket.data.net.model.CommentModel;
import com.caldalix.salesandmarket.data.net.model.ConfirmPeriodicalProductGiftModel;
import com.caldalix.salesandmarket.data.net.model.ConfirmProductModel;
import com.caldalix.salesandmarket.data.net.model.CouponModel;
import com.caldalix.salesandmarket.data.net.model.CourseModel;
import com.caldalix.salesandmarket.data.net.model.ExpertAskTabModel;
import com.caldalix.salesandmarket.data.net.model.FavoriteModel;
import com.caldalix.salesandmarket.data.net.model.FollowModel;
import com.caldalix.salesandmarket.data.net.model.GetEBookByPubIdModel;
import com.caldalix.salesandmarket.data.net.model.GetUserIntegralLogModel;
import com.caldalix.salesandmarket.data.net.model.GoodsTypeChildModel;
import com.caldalix.salesandmarket.data.net.model.GoodsTypeModel;
import com.caldalix.salesandmarket.data.net.model.HomeCourseModel;
import com.caldalix.salesandmarket.data.net.model.InvoiceModel;
import com.caldalix.salesandmarket.data.net.model.LessonHourModel;
import com.caldalix.salesandmarket.data.net.model.MagazineModel;
import com.caldalix.salesandmarket.data.net.model.MagazinesByIdModel;
import com.caldalix.salesandmarket.data.net.model.MaizengModel;
import com.caldalix.salesandmarket.data.net.model.MessageModel;
import com.caldalix.salesandmarket.data.net.model.MyDonateModel;
import com.caldalix.salesandmarket.data.net.model.MyWatchModel;
import com.caldalix.salesandmarket.data.net.model.NoteModel;
import com.caldalix.salesandmarket.data.net.model.OrderDetailProductModel;
import com.caldalix.salesandmarket.data.net.model.OrderModel;
import com.caldalix.salesandmarket.data.net.model.OrderProductModel;
import com.caldalix.salesandmarket.data.net.model.PartListModel;
import com.caldalix.salesandmarket.data.net.model.PaymentModel;
import com.caldalix.salesandmarket.data.net.model.ProductModel;
import com.caldalix.salesandmarket.data.net.model.QuestionModel;
import com.caldalix.salesandmarket.data.net.model.ReceptionProductModel;
import com.caldalix.salesandmarket.data.net.model.SalesRecordModel;
import com.caldalix.salesandmarket.data.net.model.ScoreModel;
import com.caldalix.salesandmarket.data.net.model.ShareUserListModel;
import com.caldalix.salesandmarket.data.net.model.ShippingBillListProductModel;
import com.caldalix.salesandmarket.data.net.model.ShippingBillModel;
import com.caldalix.salesandmarket.data.net.model.SumModel;
import com.caldalix.salesandmarket.data.net.model.TransactionRecordModel;
import com.caldalix.salesandmarket.data.net.model.TransactionRecordMonthModel;
import com.caldalix.salesandmarket.data.net.model.VoucherModel;
import com.caldalix.salesandmarket.data.net.model.WriterCourseModel;
import com.caldalix.salesandmarket.data.net.model.WriterModel;
import com.caldalix.salesandmarket.player.PlayerLesson;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.constant.AnswerState;
import com.caldalix.salesandmarket.util.constant.PayType;
import com.caldalix.salesandmarket.util.constant.PreciousType;
import com.caldalix.salesandmarket.util.download.DownloadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every method is static and builds a new ArrayList, or in address() a single bean. An empty input
 * list gives an empty result. A null input list throws NullPointerException from the for-each,
 * except in cartGifts and confirmPeriodicalProductGifts, which check for null first.
 */
public class DataMapper {

    // type 1 keeps packages with a paper version, type 2 those with an e-version
    public static List<Package> CollectionModel2Package(List<CollectionModel> list, int type) {
        List<Package> packages = new ArrayList<>();
        for (CollectionModel model : list) {
            // model.id fills both the second and fourth slots. The isSalePaper and ebook counts
            // become the hasPaperVersion and hasEVersion flags by `> 0`, and the filter below
            // reads those flags. The last two slots are fixed at 0.
            Package p = new Package(model.sumType, model.id, model.desc, model.id, model.name, model.picture, model.paperPrice, model.ebookPrice, model.isSalePaper > 0, model.ebook > 0, 0, 0);
            // Any type other than 1 or 2 keeps nothing and returns an empty list. Example: with
            // type 2, a paper-only item and an e-only item give a list holding just the e-only
            // one.
            if (type == 1) {
                if (p.hasPaperVersion) {
                    packages.add(p);
                }
            } else if (type == 2) {
                if (p.hasEVersion) {
                    packages.add(p);
                }
            }
        }
        return packages;
    }

    public static List<ReceptionProduct> receptionProducts(List<ReceptionProductModel> l) {
        List<ReceptionProduct> list = new ArrayList<>();
        for (ReceptionProductModel model : l) {
            // `picture + ""` makes the picture a String. A null picture reference becomes the text
            // "null" rather than null.
            list.add(new ReceptionProduct(model.id, model.picture + "", model.name, model.count));
        }
        return list;
    }

    public static List<ShippingBill> shippingBills(List<ShippingBillModel> l) {
        List<ShippingBill> list = new ArrayList<>();
        for (ShippingBillModel model : l) {
            // invoicInfo must be non-null, because both the bill id and the express number are
            // read from it.
            InvoiceModel invoiceModel = model.invoicInfo;
            // Each bill starts with its boolean flag false. Its products come from
            // shippingBillProducts on model.list, so model.list must also be non-null.
            list.add(new ShippingBill(invoiceModel.invoiceId, false, shippingBillProducts(model.list), invoiceModel.expressNum));
        }
        return list;
    }

    public static List<ShippingBillProduct> shippingBillProducts(List<ShippingBillListProductModel> shippingBillListProductModels) {
        List<ShippingBillProduct> list = new ArrayList<>();
        for (ShippingBillListProductModel model : shippingBillListProductModels) {
            // This has the same shape as receptionProducts but carries no id, only picture, name
            // and count.
            list.add(new ShippingBillProduct(model.picture + "", model.name, model.count));
        }
        return list;
    }

    public static List<DownloadingLesson> downloadingLessons(List<Lesson> lessons) {
        List<DownloadingLesson> downloadingLessons = new ArrayList<>();
        for (Lesson lesson : lessons) {
            // Every downloading entry starts with its flag set to true. Source, title and duration
            // are copied straight from the Lesson getters.
            downloadingLessons.add(new DownloadingLesson(lesson.getSrc(), lesson.getTitle(), lesson.getDuration(), true));
        }
        return downloadingLessons;
    }

    public static List<DownloadedLesson> downloadedLessons(List<DownloadedLessonDb> lessons) {
        List<DownloadedLesson> downloadedLessons = new ArrayList<>();
        for (DownloadedLessonDb lesson : lessons) {
            int courseId = lesson.getCourseId();
            int lessonId = lesson.getLessonId();
            String audioUrl = lesson.getAudioUrl();
            // size stays 0 when the row has no audio URL or the file is absent, so formatFileSize
            // receives 0 for those rows. Each row with a non-empty URL costs one file-system
            // check.
            long size = 0;
            if (!TextUtils.isEmpty(audioUrl)) {
                // The local path is derived from the audio URL plus the course and lesson ids. If
                // the file sits under any other path, it reads as missing and size stays 0.
                String path = DownloadUtil.getLessonFilePath(audioUrl, courseId, lessonId);
                File f = new File(path);
                if (f.exists()) {
                    size = f.length();
                }
            }
            // The display title joins the course and lesson titles with one space: "Intro" and
            // "Part 1" give "Intro Part 1". The empty string fills the slot between the formatted
            // size and the audio URL.
            DownloadedLesson downloadedLesson = new DownloadedLesson(lesson.getId(), lesson.getImgUrl(),
                    lesson.getCourseTitle() + " " + lesson.getLessonTitle(), lesson.getDuration(), StringUtil.formatFileSize(size), "", audioUrl, courseId, lessonId);
            downloadedLessons.add(downloadedLesson);
        }
        return downloadedLessons;
    }

    public static List<Lesson> DownloadedLesson2Lesson(List<DownloadedLessonDb> downloadedLessons) {
        List<Lesson> lessons = new ArrayList<>();
        for (DownloadedLessonDb dbLesson : downloadedLessons) {
            // Compared with lessons(), the hits, lesson type and comment count slots get 1, the
            // audition flag gets false, and the start time, end time, channel and live status
            // slots get empty strings. The rows store none of those values. The stored course id
            // fills the slot that lessons() fills with ondemandId.
            Lesson l = new Lesson(Lesson.TYPE_NORMAL, dbLesson.getLessonId(), dbLesson.getImgUrl(), dbLesson.getLessonTitle(), 1, dbLesson.getDuration(), dbLesson.getAudioUrl(), false, 1, 1, dbLesson.getCourseId(), "", "", "", "");
            lessons.add(l);
        }
        return lessons;
    }

    public static List<Streaming> streamings(List<CourseModel> courses) {
        // Courses map one-to-one in input order. The flag rule comes from the comment inside the
        // loop.
        List<Streaming> streamings = new ArrayList<>();
        for (CourseModel course : courses) {
            // A course counts as bought when IsBuyOndemand is 2 (bought) or isbuy is positive.
            Streaming streaming = new Streaming(course.ondemandId, course.picUrl + "", course.name, course.realname, course.studentNum, course.presentPrice, course.originalPrice, course.introduce, course.IsBuyOndemand == 2 || course.isbuy > 0);
            streamings.add(streaming);
        }
        return streamings;
    }

    public static List<SearchHistory> searchHistories(List<SearchHistoryDb> historyDbs) {
        List<SearchHistory> searchHistories = new ArrayList<>();
        for (SearchHistoryDb historyDb : historyDbs) {
            // Only each row's title is kept. Duplicate titles in the input stay duplicated in the
            // output.
            searchHistories.add(new SearchHistory(historyDb.getTitle()));
        }
        return searchHistories;
    }

    public static List<HotKeyword> hotKeywords(List<String> strings) {
        List<HotKeyword> hotKeywords = new ArrayList<>();
        for (String s : strings) {
            // Each keyword string is wrapped in a HotKeyword as it stands, with no trimming or
            // de-duplication.
            hotKeywords.add(new HotKeyword(s));
        }
        return hotKeywords;
    }

    public static List<Message> messages(List<MessageModel> messages) {
        List<Message> list = new ArrayList<>();
        for (MessageModel message : messages) {
            // Every message uses Message.LAYOUT_NORMAL. The avatar URL goes through `+ ""`, while
            // the type and the name fields pass through raw.
            list.add(new Message(Message.LAYOUT_NORMAL, message.id, message.userurl + "", message.content, message.addTime, message.type, message.realname));
        }

        return list;
    }

    public static List<PlayHistory> playHistories(List<PlayHistoryDb> playHistory) {
        List<PlayHistory> playHistories = new ArrayList<>();
        for (PlayHistoryDb playHistoryDb : playHistory) {
            int duration = playHistoryDb.getDuration();
            // progress is a whole percent, truncated toward zero: position 45 of duration 120
            // gives 45 / 120.0 * 100 = 37.5, stored as 37. The double cast matters, because
            // integer division would give 0 for any position below the duration. A zero duration
            // counts as 100 instead of dividing by zero.
            int progress = duration == 0 ? 100 : (int) (playHistoryDb.getCurrentPosition() / (double) duration * 100);
            // The duration is formatted for display, while the current position is passed raw so
            // it can still be used as a number. getMId and getId fill separate slots.
            PlayHistory ph = new PlayHistory(playHistoryDb.getMId(), playHistoryDb.getImgUrl(), playHistoryDb.getCourseId(), playHistoryDb.getCourseTitle(), playHistoryDb.getLessonTitle(), StringUtil.formatDuration(playHistoryDb.getDuration()), progress, playHistoryDb.getCurrentPosition(), playHistoryDb.getId(), playHistoryDb.getAudioUrl());
            playHistories.add(ph);
        }
        return playHistories;
    }

    public static List<Coupon> myCoupons(List<CouponModel> coupons, int state) {
        List<Coupon> list = new ArrayList<>();
        for (CouponModel c : coupons) {
            // state is the caller's value, copied unchanged onto every coupon. The selection flag
            // starts false. manprice and jianprice pass through unmodified, as do the three goods
            // fields.
            Coupon coupon = new Coupon(c.Id, c.name, c.couponType, c.startTime, c.endTime, false, c.manprice, c.jianprice, state, c.dingxiangGoodsName, c.pinleiGoodsType, c.dingxiangGoodsType);
            list.add(coupon);
        }
        return list;
    }

    public static List<Voucher> myVouchers(List<VoucherModel> models, int state) {
        List<Voucher> list = new ArrayList<>();
        for (VoucherModel voucherModel : models) {
            // This mirrors myCoupons but carries one price instead of the manprice and jianprice
            // pair. The caller's state is stamped on every voucher and the selection flag starts
            // false.
            Voucher voucher = new Voucher(voucherModel.Id, voucherModel.name, voucherModel.couponType, voucherModel.startTime, voucherModel.endTime, false, voucherModel.price, state, voucherModel.dingxiangGoodsName, voucherModel.pinleiGoodsType, voucherModel.dingxiangGoodsType);
            list.add(voucher);
        }
        return list;
    }

    public static List<EBook> albumEBooks(List<AlbumEBookModel> list) {
        List<EBook> eBooks = new ArrayList<>();
        for (AlbumEBookModel albumEBookModel : list) {
            // year is turned into a String, and the model id fills both the first and seventh
            // slots. The two 1 values are fixed for every album e-book, where eBooks() passes
            // subType and productid in those slots.
            EBook e = new EBook(albumEBookModel.id, albumEBookModel.productpic + "", albumEBookModel.name,
                    albumEBookModel.describes, albumEBookModel.year + "", 1, albumEBookModel.id, 1);
            eBooks.add(e);
        }
        return eBooks;
    }

    public static List<Note> notes(List<NoteModel> noteModels) {
        List<Note> notes = new ArrayList<>();
        for (NoteModel noteModel : noteModels) {
            // Every note uses Note.TYPE_NORMAL with three leading zeros. The slots after them take
            // the avatar, title, content, time and the note, hour and course ids.
            Note note = new Note(Note.TYPE_NORMAL, 0, 0, 0, noteModel.userUrl + "", noteModel.title, noteModel.content, noteModel.addTime, noteModel.id, noteModel.hourId, noteModel.ondemandId);
            notes.add(note);
        }
        return notes;
    }

    public static List<TransactionRecordMonth> transactionRecordMonths(List<TransactionRecordMonthModel> models) {
        List<TransactionRecordMonth> transactionRecordMonths = new ArrayList<>();
        for (TransactionRecordMonthModel model : models) {
            // Income shown for the month is reduced by failMoney: incomeTotal 500 with failMoney
            // 120 gives 380. consumTotal passes through unchanged. model.data must be non-null,
            // since transactionRecords iterates it.
            TransactionRecordMonth m = new TransactionRecordMonth(model.year, model.incomeTotal - model.failMoney, model.consumTotal, transactionRecords(model.data));
            transactionRecordMonths.add(m);
        }
        return transactionRecordMonths;
    }

    public static List<TransactionRecord> transactionRecords(List<TransactionRecordModel> models) {
        List<TransactionRecord> list = new ArrayList<>();
        for (TransactionRecordModel model : models) {
            // status becomes true only when it is exactly 1, so 0, 2 or any other value gives
            // false. paystatus and iostype pass through as raw codes.
            TransactionRecord record = new TransactionRecord(model.Id, model.types, model.money, model.num, model.time, model.status == 1, model.paystatus, model.iostype);
            list.add(record);
        }
        return list;
    }

    public static List<Product> preciousList(List<ProductModel> models, String action, int tabId, boolean isPaper) {
        List<Product> products = new ArrayList<>();

        for (ProductModel productModel : models) {
            String issue = productModel.issue;
            // The text slot normally shows issue, but on the demand-course and live-course tabs it
            // shows realname instead.
            if (tabId == PreciousType.DEMAND_COURSE || tabId == PreciousType.LIVE_COURSE) {
                issue = productModel.realname;
            }
            boolean isCollection = false;
            // subType 2, 3 or 4 always marks a collection, and subType 5 does so only when
            // isPresentSign is 1. Every other subType stays false. Example: subType 5 with
            // isPresentSign 0 gives false, and subType 3 gives true whatever the sign.
            if (productModel.subType == 2 || productModel.subType == 3 || productModel.subType == 4) {
                isCollection = true;
            } else if (productModel.subType == 5) {
                if (productModel.isPresentSign == 1) {
                    isCollection = true;
                }
            }
            // action and isPaper come from the caller and are the same for every product in the
            // list. orderstatus and orderId pass through per item.
            Product product = new Product(productModel.productid, productModel.productpic + "",
                    productModel.productname, issue, productModel.year, action, productModel.orderstatus, isPaper, isCollection, productModel.orderId);
            products.add(product);
        }
        return products;
    }

    public static List<EBook> eBooks(List<ProductModel> list) {
        List<EBook> eBooks = new ArrayList<>();
        for (ProductModel productModel : list) {
            String desc = productModel.desc;
            // id is the integer before the first comma of desc, so "12,34" gives 12. A null or
            // empty desc skips parsing, and TextUtils.isEmpty covers both. A first part that is
            // not a number, such as "a,3" or ",5", prints the exception and leaves id at 0, and
            // the loop still goes on.
            int id = 0;
            if (!TextUtils.isEmpty(desc)) {
                try {
                    id = Integer.parseInt(desc.split(",")[0]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // The parsed id goes into the seventh slot. subType and productid pass through beside
            // it.
            EBook e = new EBook(productModel.id, productModel.productpic + "", productModel.productname,
                    productModel.issue, productModel.year, productModel.subType, id, productModel.productid);
            eBooks.add(e);
        }
        return eBooks;
    }

    public static List<Banner> banners(List<BannerModel> models) {
        List<Banner> banners = new ArrayList<>();
        for (BannerModel model : models) {
            // The middle slot is always an empty string. Only the image and the link come from the
            // model.
            banners.add(new Banner(model.imgUrl + "", "", model.linkUrl));
        }
        return banners;
    }

    public static List<Magazine> magazines(List<MagazineModel> magazineModels, int type) {
        List<Magazine> magazines = new ArrayList<>();
        for (MagazineModel magazineModel : magazineModels) {
            // type is the caller's layout value, shared by every magazine. isbuy and status become
            // flags by `> 0`, and the period, price and sales fields pass through raw.
            Magazine m = new Magazine(type, magazineModel.id, magazineModel.picture + "", magazineModel.name, magazineModel.isbuy > 0, magazineModel.status > 0, magazineModel.period, magazineModel.sumType, magazineModel.pname, magazineModel.year, magazineModel.paperPrice, magazineModel.sales);
            magazines.add(m);
        }
        return magazines;
    }

    public static List<ExpertAskTab> expertAskTabs(List<ExpertAskTabModel> models) {
        List<ExpertAskTab> tabs = new ArrayList<>();
        for (ExpertAskTabModel model : models) {
            // Every tab starts unselected. The caller marks the active one afterwards.
            tabs.add(new ExpertAskTab(model.id, model.name, false));
        }
        return tabs;
    }

    public static List<Course> homeCourses(List<HomeCourseModel> models) {
        List<Course> list = new ArrayList<>();
        for (HomeCourseModel model : models) {
            // Each field maps one-to-one apart from the picture URL, which goes through `+ ""`.
            list.add(new Course(model.ondemandId, model.picUrl + "", model.realname, model.name, model.presentPrice, model.originalPrice, model.synopsis, model.title, model.nickName));
        }
        return list;
    }

    public static List<DemandCourseHome> courses(List<CourseModel> models, int type) {
        List<DemandCourseHome> list = new ArrayList<>();
        for (CourseModel model : models) {
            // paytype 1 maps to PayType.CASH and every other value, including 0, maps to
            // PayType.SCORE. isbuy and isSum become flags by `> 0`, and jifen passes through
            // unchanged.
            list.add(new DemandCourseHome(type, model.ondemandId, model.picUrl + "", model.nickName, model.name, model.studentNum, model.presentPrice, model.originalPrice, model.realname, model.isbuy > 0, model.userId, model.isSum > 0, model.paytype == 1 ? PayType.CASH : PayType.SCORE, model.jifen));
        }
        return list;
    }

    public static List<DemandCourseHome> collectionCourses(List<SumModel> models) {
        List<DemandCourseHome> list = new ArrayList<>();
        for (SumModel model : models) {
            // This uses fixed LAYOUT_NORMAL, empty nickname and realname text, userId 0 and a
            // false isSum flag, since the mapping takes none of these from SumModel. The pay type
            // rule matches courses(): 1 gives CASH, anything else gives SCORE.
            list.add(new DemandCourseHome(DemandCourseHome.LAYOUT_NORMAL, model.ondemandId, model.picUrl + "", "", model.name, model.studentNum, model.presentPrice, model.originalPrice, "", model.isbuy > 0, 0, false, model.paytype == 1 ? PayType.CASH : PayType.SCORE, model.jifen));

        }
        return list;
    }

    public static List<Book> homeBooks(List<CourseModel> models) {
        List<Book> list = new ArrayList<>();
        for (CourseModel model : models) {
            // introduce is passed unchanged, HTML tags and all, where salesBooks strips tags from
            // the same field.
            Book book = new Book(model.ondemandId, model.picUrl + "", model.introduce, model.studentNum, model.presentPrice, model.name, model.isSum > 0);
            list.add(book);
        }
        return list;
    }

    public static List<SalesBook> salesBooks(List<CourseModel> models) {
        List<SalesBook> list = new ArrayList<>();
        for (CourseModel model : models) {
            // introduce runs through StringUtil.delHTMLTag before display. The flag after it
            // starts false for every book.
            SalesBook salesBook = new SalesBook(model.ondemandId, model.picUrl + "", model.title, model.name, model.studentNum, model.presentPrice, model.originalPrice, StringUtil.delHTMLTag(model.introduce), false, model.isSum > 0);
            list.add(salesBook);
        }
        return list;
    }

    public static List<WhiteHorse> horses(List<CourseModel> models) {
        List<WhiteHorse> list = new ArrayList<>();
        for (CourseModel model : models) {
            // The argument order here is id, name, realname, the isSum flag, picture, student
            // count, price and the isbuy flag.
            WhiteHorse horse = new WhiteHorse(model.ondemandId, model.name, model.realname, model.isSum > 0, model.picUrl + "", model.studentNum, model.presentPrice, model.isbuy > 0);
            list.add(horse);
        }
        return list;
    }

    public static List<ListeningPeriodical> listeningPeriodicals(List<CourseModel> models) {
        List<ListeningPeriodical> list = new ArrayList<>();
        for (CourseModel model : models) {
            // Only id, name, realname and picture are kept for each course.
            list.add(new ListeningPeriodical(model.ondemandId, model.name, model.realname, model.picUrl + ""));
        }
        return list;
    }

    public static List<WhiteHorse> CourseModel2FastCourse(List<CourseModel> models) {
        List<WhiteHorse> list = new ArrayList<>();
        for (CourseModel model : models) {
            // This builds WhiteHorse objects with exactly the same arguments as horses(), so both
            // methods give the same content for the same input.
            list.add(new WhiteHorse(model.ondemandId, model.name, model.realname, model.isSum > 0, model.picUrl + "", model.studentNum, model.presentPrice, model.isbuy > 0));
        }
        return list;
    }

    public static List<Ask> asks(List<AskModel> models) {
        List<Ask> list = new ArrayList<>();
        for (AskModel model : models) {
            // Server answerState 0, 1 and 2 map to CLOSED, UNANSWERED and ANSWERED. Any other
            // value keeps the UNANSWERED default, because the switch has no default branch.
            int answerState = AnswerState.UNANSWERED;
            switch (model.answerState) {
                case 0:
                    answerState = AnswerState.CLOSED;
                    break;
                case 1:
                    answerState = AnswerState.UNANSWERED;
                    break;
                case 2:
                    answerState = AnswerState.ANSWERED;
                    break;
            }
            // answerType 1 becomes 2, and every other value becomes 1, so answerType 0 and 2 both
            // map to 1.
            Ask ask = new Ask(model.id, model.picUrl + "", model.name, model.content, model.answer, model.inputDate, answerState, model.musicUrl, model.answerType == 1 ? 2 : 1);
            list.add(ask);
        }
        return list;
    }

    public static SelectAddress address(AddressModel model) {
        // The full address text joins province, city, county and detail with no separator: "P" +
        // "C" + "D" + "No.5" gives "PCDNo.5". isDefault is true only when it is exactly 1. The
        // three region parts are then also stored on their own fields.
        SelectAddress address = new SelectAddress(model.Id, model.receiver, model.phone, model.province + model.city + model.county + model.detailedAddress, model.isDefault == 1);
        address.setProvince(model.province);
        address.setCity(model.city);
        address.setCounty(model.county);
        return address;
    }

    public static List<SelectAddress> addresses(List<AddressModel> models) {
        List<SelectAddress> addresses = new ArrayList<>();
        for (AddressModel model : models) {
            // Each element is delegated to address(), so single results and lists share one
            // mapping.
            SelectAddress address = address(model);
            addresses.add(address);
        }
        return addresses;
    }

    public static List<Lesson> lessons(List<LessonHourModel> lesssonModels, String url) {
        List<Lesson> lessons = new ArrayList<>();
        for (LessonHourModel lessonModel : lesssonModels) {
            // src stays an empty string when videoUrl is null or empty. The check avoids the text
            // "null" that `+ ""` would produce for a null reference.
            String src = "";
            if (!TextUtils.isEmpty(lessonModel.videoUrl)) {
                src = lessonModel.videoUrl + "";
            }
            // Every lesson takes the caller's url as its image, not a per-lesson one. The duration
            // is minute and second joined by a colon as given, so 3 and 5 give "3:5". IsAudition
            // becomes a flag by `> 0`.
            Lesson l = new Lesson(Lesson.TYPE_NORMAL, lessonModel.hourId, url, lessonModel.title, lessonModel.hits, lessonModel.minute + ":" + lessonModel.second, src, lessonModel.IsAudition > 0, lessonModel.type, lessonModel.commentCount, lessonModel.ondemandId, lessonModel.starttime, lessonModel.endtime, lessonModel.vcloudChannel, lessonModel.liveStatus);
            lessons.add(l);
        }
        return lessons;
    }

    public static List<PlayerLesson> playerLessons(List<LessonHourModel> lesssonModels) {
        List<PlayerLesson> playerLessons = new ArrayList<>();
        for (LessonHourModel lesssonModel : lesssonModels) {
            // videoUrl is passed as it stands, without the empty check used in lessons().
            PlayerLesson playerLesson = new PlayerLesson(lesssonModel.hourId, lesssonModel.title, lesssonModel.videoUrl);
            playerLessons.add(playerLesson);
        }
        return playerLessons;
    }

    public static List<PlayerLesson> playerLessons2(List<DownloadedLessonDb> list) {
        List<PlayerLesson> playerLessons = new ArrayList<>();
        for (DownloadedLessonDb db : list) {
            // The entry plays the stored audio URL, not the local file path that downloadedLessons
            // computes from it.
            PlayerLesson playerLesson = new PlayerLesson(db.getLessonId(), db.getLessonTitle(), db.getAudioUrl());
            playerLessons.add(playerLesson);
        }
        return playerLessons;
    }

    public static List<Period> periods(List<Integer> list) {
        List<Period> periods = new ArrayList<>();
        for (Integer integer : list) {
            // Each number becomes one Period, in list order.
            periods.add(new Period(integer));
        }
        return periods;
    }

    public static List<Comment1> comments(List<Comment1Model> list) {
        List<Comment1> comments = new ArrayList<>();
        for (Comment1Model comment1Model : list) {
            Comment1 comment1 = new Comment1(comment1Model.id, comment1Model.src + "", comment1Model.poster, comment1Model.content, comment1Model.dateTime);
            // Replies are mapped through comment2s and attached to their parent comment. childList
            // must be non-null, because comment2s iterates it directly.
            comment1.setList(comment2s(comment1Model.childList));
            comments.add(comment1);
        }
        return comments;
    }

    public static List<Comment> comment2s(List<CommentModel> list) {
        List<Comment> comments = new ArrayList<>();
        for (CommentModel commentModel : list) {
            // Replies keep the same five fields as a top-level comment but have no nested list of
            // their own.
            Comment comment = new Comment(commentModel.id, commentModel.src + "", commentModel.poster, commentModel.content, commentModel.dateTime);
            comments.add(comment);
        }
        return comments;
    }

    public static List<CartProduct> cartProducts(List<CartProductModel> list) {
        List<CartProduct> cartProducts = new ArrayList<>();
        for (CartProductModel cartProductModel : list) {
            // Gifts come from cartGifts, which returns an empty list for a null buySendList, so
            // products with no gifts still map.
            CartProduct cartProduct = new CartProduct(cartProductModel.names, cartProductModel.productid,
                    cartProductModel.productpic + "", cartProductModel.count, cartProductModel.productname,
                    cartProductModel.id, cartProductModel.desc, cartProductModel.producttype, cartProductModel.buyprice, cartProductModel.subType, cartGifts(cartProductModel.buySendList));
            cartProducts.add(cartProduct);
        }
        return cartProducts;
    }

    public static List<CartGift> cartGifts(List<CartGiftModel> list) {
        List<CartGift> cartGifts = new ArrayList<>();
        // A null list yields an empty result instead of an exception. productpic passes through
        // without `+ ""`, so a null picture stays null.
        if (list != null) {
            for (CartGiftModel cartGiftModel : list) {
                CartGift cartGift = new CartGift(cartGiftModel.id, cartGiftModel.productid,
                        cartGiftModel.productpic, cartGiftModel.productname,
                        cartGiftModel.count);
                cartGifts.add(cartGift);
            }
        }
        return cartGifts;
    }

    public static List<ConfirmPeriodicalProduct> confirmPeriodicalProducts(List<ConfirmProductModel> list) {
        List<ConfirmPeriodicalProduct> confirmPeriodicalProducts = new ArrayList<>();
        for (ConfirmProductModel productModel : list) {
            // Here paytype 0 maps to CASH and any other value to SCORE, whereas courses() treats 1
            // as CASH. The last slot is buyprice cast to int, which drops any fraction, so 19.9
            // becomes 19. Gifts go through the null-tolerant confirmPeriodicalProductGifts.
            ConfirmPeriodicalProduct product = new ConfirmPeriodicalProduct(productModel.names, productModel.productid, productModel.buyprice, productModel.productpic + "",
                    productModel.price, productModel.count, productModel.productname,
                    productModel.id, productModel.desc, productModel.producttype, confirmPeriodicalProductGifts(productModel.buySendList), productModel.paytype == 0 ? PayType.CASH : PayType.SCORE, (int) productModel.buyprice);
            confirmPeriodicalProducts.add(product);
        }
        return confirmPeriodicalProducts;
    }

    public static List<ConfirmPeriodicalProductGift> confirmPeriodicalProductGifts(List<ConfirmPeriodicalProductGiftModel> list) {
        List<ConfirmPeriodicalProductGift> gifts = new ArrayList<>();
        // A null list yields an empty result. Each gift keeps id, product id, picture, name and
        // count.
        if (list != null) {
            for (ConfirmPeriodicalProductGiftModel giftModel : list) {
                ConfirmPeriodicalProductGift gift = new ConfirmPeriodicalProductGift(giftModel.id, giftModel.productid,
                        giftModel.productpic, giftModel.productname, giftModel.count);
                gifts.add(gift);
            }
        }
        return gifts;
    }

    public static List<Payment> payments(List<PaymentModel> list, boolean doFilter, String doFilterWhat) {
        List<Payment> payments = new ArrayList<>();
        for (PaymentModel paymentModel : list) {
            // type starts at 1. A methodName containing the first literal becomes 2; otherwise one
            // containing the second becomes 3. The first literal is checked first, so a name
            // containing both gets 2. methodName must be non-null, or contains throws.
            byte type = 1;
            if (paymentModel.methodName.contains("微信")) {
                type = 2;
            } else if (paymentModel.methodName.contains("支付宝")) {
                type = 3;
            }
            // Every payment starts unselected.
            Payment p = new Payment(paymentModel.id, type, paymentModel.methodName, false);
            // With doFilter, methods whose name contains doFilterWhat are dropped and all others
            // are kept. For example, filtering on the second literal removes the type 3 entries.
            // doFilterWhat must be non-null when filtering, since String.contains throws on null.
            if (doFilter) {
                if (!paymentModel.methodName.contains(doFilterWhat)) {
                    payments.add(p);
                }
            } else {
                payments.add(p);
            }
        }
        return payments;
    }

    public static List<Writer> writers(List<WriterModel> list, int layoutId) {
        List<Writer> writers = new ArrayList<>();
        for (WriterModel writerModel : list) {
            Writer writer = new Writer(layoutId, writerModel.userId, writerModel.userUrl + "", writerModel.nickName, writerModel.synopsis);
            // The course count is set after construction from ondemandCount. layoutId is the same
            // for every writer.
            writer.setCourses(writerModel.ondemandCount);
            writers.add(writer);
        }
        return writers;
    }

    public static List<WriterCourse> writerCourses(List<WriterCourseModel> list) {
        List<WriterCourse> writerCourses = new ArrayList<>();
        for (WriterCourseModel writerCourseModel : list) {
            // Every entry uses TYPE_ARROW. The counts and classtype pass through raw.
            WriterCourse writerCourse = new WriterCourse(WriterCourse.TYPE_ARROW, writerCourseModel.ondemandId, writerCourseModel.name, writerCourseModel.picUrl + "", writerCourseModel.studentNum, writerCourseModel.hits, writerCourseModel.count, writerCourseModel.classtype);
            writerCourses.add(writerCourse);
        }
        return writerCourses;
    }

    public static List<WriterAsk> writerAsks(List<QuestionModel> list, boolean showButton, int userId) {
        List<WriterAsk> writerAsks = new ArrayList<>();
        for (QuestionModel questionModel : list) {
            boolean hasPaid = false;
            // Questions whose lecturer is the given user always count as hasPaid. Other
            // questions use the server flag.
            if (userId == questionModel.lecturer) {
                hasPaid = true;
            } else {
                hasPaid = questionModel.isBugAudit > 0;
            }
            // money fills two separate slots. showButton comes from the caller and is the same for
            // every question.
            WriterAsk writerAsk = new WriterAsk(questionModel.questionId, questionModel.nickName, questionModel.auditCount, questionModel.content, questionModel.userUrl + "", questionModel.money, showButton, questionModel.answertype, questionModel.money, hasPaid, questionModel.answer, questionModel.musicurl, questionModel.realname, questionModel.lecturer);
            writerAsks.add(writerAsk);
        }
        return writerAsks;
    }

    public static List<FavoritePaper> favorites(List<FavoriteModel> list) {
        List<FavoritePaper> favorites = new ArrayList<>();
        for (FavoriteModel model : list) {
            // Both picture and year go through `+ ""`, so year arrives as text.
            FavoritePaper favorite = new FavoritePaper(model.id, model.picture + "", model.bookName, model.year + "");
            favorites.add(favorite);
        }
        return favorites;
    }

    public static List<Order> orders(List<OrderModel> list) {
        List<Order> orders = new ArrayList<>();
        for (OrderModel model : list) {
            Order order = new Order(model.orderId, model.itemCount, model.totalprice, model.postage, model.deliverstatus, model.paystatus, model.payLogId, model.orderstatus, model.isHasInvoice > 0, model.orderno, model.payprice, model.jifen);
            // paystatus above 0 counts as paid and is passed down to orderProducts, where it gates
            // the per-item flag. isHasInvoice becomes a flag by `> 0`.
            order.setProductList(orderProducts(model.itemList, model.paystatus > 0));
            orders.add(order);
        }
        return orders;
    }

    public static List<OrderProduct> orderProducts(List<OrderProductModel> list, boolean isPaid) {
        List<OrderProduct> products = new ArrayList<>();
        for (OrderProductModel productModel : list) {
            // Null minQici and maxQici become empty strings. The slot after the invoice flag is
            // false, and the next one is 0. paytype 0 maps to CASH. The following flag is true
            // only when goodsType equals the fixed literal, inviter is 0 and the order is paid.
            // Then comes false for a main item, and finally buyprice cast to int.
            OrderProduct product = new OrderProduct(productModel.itemId, productModel.productpic + "",
                    productModel.productname, productModel.yuanjia, productModel.buyprice, productModel.count, productModel.years,
                    productModel.minQici == null ? "" : productModel.minQici, productModel.maxQici == null ? "" : productModel.maxQici,
                    productModel.goodsType, productModel.producttypes, productModel.productid, productModel.subType, productModel.isHasInvoice > 0, false, 0, productModel.paytype == 0 ? PayType.CASH : PayType.SCORE, "点播课程".equals(productModel.goodsType) && productModel.inviter == 0 && isPaid, false, (int) productModel.buyprice);
            products.add(product);
            // Each gift in buySendList is added right after its parent, marked true in the gift
            // slot, with years 0, empty period texts and fixed CASH. The inviter check and the
            // final int price come from the parent item, not from the gift.
            if (productModel.buySendList != null) {
                for (OrderProductModel.BuySendModel buySendModel : productModel.buySendList) {
                    OrderProduct p = new OrderProduct(buySendModel.itemId, buySendModel.productpic + "", buySendModel.productname, buySendModel.yuanjia, buySendModel.buyprice, buySendModel.count, 0, "", "", buySendModel.goodsType, buySendModel.producttypes, buySendModel.productid, buySendModel.subType, buySendModel.isHasInvoice > 0, false, 0, PayType.CASH, "点播课程".equals(buySendModel.goodsType) && productModel.inviter == 0 && isPaid, true, (int) productModel.buyprice);
                    products.add(p);
                }
            }
        }
        return products;
    }

    public static List<OrderProduct> orderDetailProducts(List<OrderDetailProductModel> list, boolean isPaid) {
        List<OrderProduct> products = new ArrayList<>();
        for (OrderDetailProductModel productModel : list) {
            // This matches orderProducts except that the slot after the invoice flag is true and
            // the next one takes model.period, where orderProducts passes false and 0.
            OrderProduct product = new OrderProduct(productModel.itemId, productModel.productpic + "",
                    productModel.productname, productModel.yuanjia, productModel.buyprice, productModel.count, productModel.years,
                    productModel.minQici == null ? "" : productModel.minQici, productModel.maxQici == null ? "" : productModel.maxQici,
                    productModel.goodsType, productModel.producttypes, productModel.productid, productModel.subType, productModel.isHasInvoice > 0, true, productModel.period, productModel.paytype == 0 ? PayType.CASH : PayType.SCORE, "点播课程".equals(productModel.goodsType) && productModel.inviter == 0 && isPaid, false, (int) productModel.buyprice);
            products.add(product);
            if (productModel.buySendList != null) {
                for (OrderDetailProductModel.BuySendModel buySendModel : productModel.buySendList) {
                    // Detail gifts take the parent's pay type instead of fixed CASH. Their slot
                    // after the invoice flag stays false and their period is 0. As in
                    // orderProducts, the price and inviter come from the parent.
                    OrderProduct p = new OrderProduct(buySendModel.itemId, buySendModel.productpic + "", buySendModel.productname, buySendModel.yuanjia, buySendModel.buyprice, buySendModel.count, 0, "", "", buySendModel.goodsType, buySendModel.producttypes, buySendModel.productid, buySendModel.subType, buySendModel.isHasInvoice > 0, false, 0, productModel.paytype == 0 ? PayType.CASH : PayType.SCORE, "点播课程".equals(buySendModel.goodsType) && productModel.inviter == 0 && isPaid, true, (int) productModel.buyprice);
                    products.add(p);
                }
            }
        }
        return products;
    }

    public static List<Watch> watches(List<MyWatchModel> list) {
        List<Watch> watches = new ArrayList<>();
        for (MyWatchModel model : list) {
            // userUrl passes through without `+ ""`, so a null avatar stays null here.
            Watch watch = new Watch(model.id, model.userUrl, model.content, model.answer, model.inputTime, model.answerType, model.musicUrl);
            watches.add(watch);
        }
        return watches;
    }

    public static List<RewardRecord> donates(List<MyDonateModel> list) {
        List<RewardRecord> rewardRecords = new ArrayList<>();
        for (MyDonateModel donateModel : list) {
            // Each donation keeps avatar, name, date, remark and money.
            RewardRecord rewardRecord = new RewardRecord(donateModel.id, donateModel.userUrl + "", donateModel.realname, donateModel.inputDate, donateModel.remark, donateModel.money);
            rewardRecords.add(rewardRecord);
        }
        return rewardRecords;
    }

    public static List<RewardRecord> donateAvatars(List<AvatarUrlModel> list) {
        List<RewardRecord> rewardRecords = new ArrayList<>();
        for (AvatarUrlModel model : list) {
            // Null elements are skipped. Each avatar becomes a RewardRecord with id 1, empty texts
            // and money 0, carrying only the avatar URL.
            if (model != null) {
                RewardRecord rewardRecord = new RewardRecord(1, model.userUrl + "", "", "", "", 0);
                rewardRecords.add(rewardRecord);
            }
        }
        return rewardRecords;
    }

    public static List<Follow> follows(List<FollowModel> followModels, int type) {
        List<Follow> list = new ArrayList<>();
        for (FollowModel followModel : followModels) {
            // type is the caller's layout value for all entries, and the fifth slot is always an
            // empty string.
            Follow follow = new Follow(type, followModel.id, followModel.userUrl + "", followModel.name, "", followModel.userId);
            list.add(follow);
        }
        return list;
    }

    public static List<SalesRecord> salesRecords(List<SalesRecordModel> list, boolean hasHeader) {
        List<SalesRecord> salesRecords = new ArrayList<>();
        // With hasHeader, one header row with placeholder values goes first, so the list is one
        // longer than the input: three records give four rows.
        if (hasHeader) {
            salesRecords.add(new SalesRecord(SalesRecord.LAYOUT_HEADER, 0, "", "", 0, ""));
        }
        for (SalesRecordModel salesRecordModel : list) {
            // Record rows use LAYOUT_RECORD with 1 in the second slot. The header row uses 0
            // there.
            salesRecords.add(new SalesRecord(SalesRecord.LAYOUT_RECORD, 1, salesRecordModel.name, salesRecordModel.nickName, salesRecordModel.totalprice, salesRecordModel.addtime));
        }
        return salesRecords;
    }

    public static List<BuyGift> buyGifts(List<MaizengModel> list) {
        List<BuyGift> buyGifts = new ArrayList<>();
        for (MaizengModel maizengModel : list) {
            // Every gift uses BuyGift.LAYOUT_GIFT and carries only picture, name and price.
            buyGifts.add(new BuyGift(BuyGift.LAYOUT_GIFT, maizengModel.productpic + "", maizengModel.productname, maizengModel.price));
        }
        return buyGifts;
    }

    public static List<ConfirmOrderProduct> buyGifts2(List<MaizengModel> list) {
        List<ConfirmOrderProduct> products = new ArrayList<>();
        for (MaizengModel maizengModel : list) {
            // Only picture, name, pay type and jifen come from the model. The other slots get
            // fixed empty, 0 or 1 values. paytype 1 maps to CASH and every other value to SCORE.
            products.add(new ConfirmOrderProduct(ConfirmOrderProduct.LAYOUT_GIFT, "", 0, 0, maizengModel.productpic, 0, 1, maizengModel.productname, 0, "", 0, maizengModel.paytype == 1 ? PayType.CASH : PayType.SCORE, maizengModel.jifen));
        }
        return products;
    }

    public static List<MyPreciousPeriodicalCollectionItem> collectionItems(List<MagazinesByIdModel> list) {
        List<MyPreciousPeriodicalCollectionItem> items = new ArrayList<>();
        for (MagazinesByIdModel model : list) {
            // Picture goes through `+ ""`. The pname and name fields fill the two text slots.
            items.add(new MyPreciousPeriodicalCollectionItem(model.id, model.picture + "", model.pname, model.name));
        }
        return items;
    }

    public static List<LessonPic> ClassHourPicurl2LessonPic(List<ClassHourPicurl> list) {
        List<LessonPic> lessonPics = new ArrayList<>();
        // The first pass gathers every picture URL before any LessonPic is built, so each entry
        // can receive the complete list alongside its own URL. The same picUrls list object is
        // passed to every LessonPic.
        ArrayList<String> picUrls = new ArrayList<>();
        for (ClassHourPicurl classHourPicurl : list) {
            picUrls.add(classHourPicurl.picurl + "");
        }
        for (ClassHourPicurl classHourPicurl : list) {
            LessonPic lessonPic = new LessonPic(classHourPicurl.id, classHourPicurl.picurl + "", picUrls);
            lessonPics.add(lessonPic);
        }
        return lessonPics;
    }

    public static List<LessonPic> String2LessonPic(List<String> list) {
        List<LessonPic> lessonPics = new ArrayList<>();
        for (String s : list) {
            // Every picture gets id 0. The two-argument constructor is used, so no list of all
            // URLs is passed.
            LessonPic lessonPic = new LessonPic(0, s + "");
            lessonPics.add(lessonPic);
        }
        return lessonPics;
    }

    public static List<Article> GetEBookByPubIdModel2Article(List<GetEBookByPubIdModel> list) {
        List<Article> articles = new ArrayList<>();
        for (GetEBookByPubIdModel model : list) {
            // The preview is SubText when it is non-empty. Otherwise it is MainText with HTML tags
            // removed.
            String presentText = "";
            if (TextUtils.isEmpty(model.SubText)) {
                presentText = StringUtil.delHTMLTag(model.MainText);
            } else {
                presentText = model.SubText;
            }
            Article article = new Article(Article.LAYOUT_NORMAL, model.DocID, model.url + "", model.Title, model.Author, presentText);
            articles.add(article);
        }
        return articles;
    }

    public static List<Friend> ShareUserListModel2Friend(List<ShareUserListModel> list) {
        List<Friend> friends = new ArrayList<>();
        for (ShareUserListModel model : list) {
            // Null elements are skipped. The rest map one-to-one with the avatar turned into a
            // String.
            if (model != null) {
                Friend friend = new Friend(model.userUrl + "", model.nickName, model.registrationDate, model.telenumber, model.fromtype);
                friends.add(friend);
            }
        }
        return friends;
    }

    public static List<ShopCategoryParent> GoodsTypeModel2ShopCategory(List<GoodsTypeModel> list) {
        List<ShopCategoryParent> categories = new ArrayList<>();
        for (GoodsTypeModel model : list) {
            // Null entries are skipped. Each parent is marked as having no children, whatever
            // model.children holds.
            if (model != null) {
                ShopCategoryParent category = new ShopCategoryParent(false, model.name, model.id);
                categories.add(category);
            }
        }
        return categories;
    }

    public static List<ShopProduct> PartListModel2ShopProduct(List<PartListModel> list) {
        List<ShopProduct> products = new ArrayList<>();
        for (PartListModel model : list) {
            // Null entries are skipped. paytype 1 maps to CASH and every other value to SCORE, and
            // jifen and provider pass through.
            if (model != null) {
                ShopProduct product = new ShopProduct(model.picUrl + "", model.name, model.presentPrice, model.studentNum, model.ondemandId, model.paytype == 1 ? PayType.CASH : PayType.SCORE, model.provider, model.jifen);
                products.add(product);
            }
        }
        return products;
    }

    public static List<ShopProductBanner> String2ShopProductBanner(List<String> list) {
        List<ShopProductBanner> shopProductBanners = new ArrayList<>();
        for (String s : list) {
            // Null strings are skipped, so `s + ""` never produces the text "null" here.
            if (s != null) {
                ShopProductBanner shopProductBanner = new ShopProductBanner(s + "");
                shopProductBanners.add(shopProductBanner);
            }
        }
        return shopProductBanners;
    }

    public static List<MultiItemEntity> GoodsTypeModel2MultiItemEntity(List<GoodsTypeModel> list) {
        List<MultiItemEntity> items = new ArrayList<>();
        for (GoodsTypeModel model : list) {
            if (model != null) {
                // hasChildren is true whenever children is non-null, even if it is empty, and an
                // empty list then adds no sub-items. Children are attached to their parent, so
                // only parents appear at the top level of the result.
                ShopCategoryParent parent = new ShopCategoryParent(model.children != null, model.name, model.id);
                if (parent.isHasChildren()) {
                    for (GoodsTypeChildModel childModel : model.children) {
                        parent.addSubItem(new ShopCategoryChild(childModel.name, childModel.id));
                    }
                }
                items.add(parent);
            }
        }
        return items;
    }

    public static List<ScoreMonth> GetUserIntegralLogModel2ScoreMonth(List<GetUserIntegralLogModel> list) {
        List<ScoreMonth> scoreMonths = new ArrayList<>();
        for (GetUserIntegralLogModel model : list) {
            // Null models and models with null data are skipped. The constructor receives
            // consumTotal before incomeTotal, and income is not reduced by any failed amount,
            // unlike in transactionRecordMonths.
            if (model != null && model.data != null) {
                ScoreMonth scoreMonth = new ScoreMonth(model.year, model.consumTotal, model.incomeTotal, ScoreModel2Score(model.data));
                scoreMonths.add(scoreMonth);
            }
        }
        return scoreMonths;
    }

    public static List<Score> ScoreModel2Score(List<ScoreModel> list) {
        List<Score> scores = new ArrayList<>();
        for (ScoreModel scoreModel : list) {
            if (scoreModel != null) {
                // Negative money marks EXPEND, and zero or positive money marks INCOME: -20 gives
                // EXPEND and 0 gives INCOME. Null entries are skipped.
                Score score = new Score(scoreModel.remark, scoreModel.time, scoreModel.money, scoreModel.money < 0 ? Score.ScoreType.EXPEND : Score.ScoreType.INCOME);
                scores.add(score);
            }
        }
        return scores;
    }

    public static List<BoughtShopProduct> ProductModel2BoughtShopProduct(List<ProductModel> list) {
        List<BoughtShopProduct> shopProducts = new ArrayList<>();
        for (ProductModel model : list) {
            // Null entries are skipped. productpic passes through without `+ ""`, and orderstatus,
            // orderId and productid are copied as they stand.
            if (model != null) {
                BoughtShopProduct product = new BoughtShopProduct(model.productpic, model.productname, model.orderstatus, model.orderId, model.productid);
                shopProducts.add(product);
            }
        }
        return shopProducts;
    }
}
