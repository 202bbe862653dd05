/*
 * Maps view names to their generated resource ids, grouped into several holders: the top-level
 * ViewIds, its nested Id and Ids, and the ViewIds objects nested in AppResources and Res. Each
 * entry is a compile-time constant copied from R.id, so readers get the plain int, and Java sees
 * each one as a static field of its holder. No holder keeps state or needs setup, and a name
 * declared in more than one holder gives the same number from each.
 */
package com.elrevio.gmm25

// The view-id holders the code reads: each value is the R id of the same name,
// so lookups through them and comparisons with R.id agree.

object ViewIds {
    /**
     * A const val needs a compile-time constant, so each R.id field read here must be final in the
     * generated R class; each reader gets the number inlined rather than a read of this object.
     */
    const val btCancel = R.id.btCancel
    const val btChoose = R.id.btChoose
    const val btnDownLoad = R.id.btnDownLoad
    const val btnSubscribe = R.id.btnSubscribe
    const val btOk = R.id.btOk
    const val btPositive = R.id.btPositive
    const val btTake = R.id.btTake
    const val editComment = R.id.editComment
    const val frameCommentCount = R.id.frameCommentCount
    const val frameContent = R.id.frameContent
    const val imgChannelLogo = R.id.imgChannelLogo
    const val imgClose = R.id.imgClose
    const val imgIconLeft = R.id.imgIconLeft
    const val imgIconRight = R.id.imgIconRight
    const val imgLike = R.id.imgLike
    const val imgLogo = R.id.imgLogo
    const val imgNotification = R.id.imgNotification
    const val imgPreView = R.id.imgPreView
    const val imgProfile = R.id.imgProfile
    const val imgResent = R.id.imgResent
    const val imgSave = R.id.imgSave
    const val imgSend = R.id.imgSend
    const val imgShare = R.id.imgShare
    const val layoutVideo = R.id.layoutVideo
    const val linearScheduleContent = R.id.linearScheduleContent
    const val linearVideoDetail = R.id.linearVideoDetail
    const val pagerView = R.id.pagerView
    const val progress = R.id.progress
    const val recycleCommentList = R.id.recycleCommentList
    /**
     * recycleList is also in Id; both equal R.id.recycleList, so finding a view by either one
     * matches the same view.
     */
    const val recycleList = R.id.recycleList
    const val refreshComment = R.id.refreshComment
    const val refreshView = R.id.refreshView
    /**
     * relRootView is declared again in Id and in AppResources.ViewIds, all three holding the same
     * int.
     */
    const val relRootView = R.id.relRootView
    const val relToolBar = R.id.relToolBar
    const val shimPlaceholder = R.id.shimPlaceholder
    const val stateEmpty = R.id.stateEmpty
    const val tabView = R.id.tabView
    const val toolBar = R.id.toolBar
    const val tvChannelName = R.id.tvChannelName
    const val tvChannelSubscribe = R.id.tvChannelSubscribe
    const val tvComment = R.id.tvComment
    const val tvCommentBottom = R.id.tvCommentBottom
    const val tvCommentTop = R.id.tvCommentTop
    const val tvLike = R.id.tvLike
    const val tvMessage = R.id.tvMessage
    /**
     * tvTime appears in four holders (here, Id, AppResources.ViewIds and Res.ViewIds) and is equal
     * in each.
     */
    const val tvTime = R.id.tvTime
    const val tvTitle = R.id.tvTitle
    const val tvTitleBar = R.id.tvTitleBar
    const val tvView = R.id.tvView
    const val webView = R.id.webView

    // ViewIds.id is the same holder under a lower-case name
    val id = Id

    /**
     * Id's members are reached as ViewIds.Id.name or through the id property; because they are
     * const, both paths give the same inlined value.
     */
    object Id {
        const val framePlayer = R.id.framePlayer
        const val imgNewsImage = R.id.imgNewsImage
        const val imgPhoto = R.id.imgPhoto
        const val imgProfileImg = R.id.imgProfileImg
        const val imgVideoImage = R.id.imgVideoImage
        const val linearRootView = R.id.linearRootView
        const val playerView = R.id.playerView
        const val recycleList = R.id.recycleList
        const val relRootView = R.id.relRootView
        const val scrollEmpty = R.id.scrollEmpty
        const val shimPlaceholder = R.id.shimPlaceholder
        const val stateEmpty = R.id.stateEmpty
        const val tvComment = R.id.tvComment
        const val tvHeader = R.id.tvHeader
        const val tvMore = R.id.tvMore
        const val tvNews = R.id.tvNews
        const val tvNewsDate = R.id.tvNewsDate
        const val tvNewsName = R.id.tvNewsName
        const val tvTime = R.id.tvTime
        const val tvVideoName = R.id.tvVideoName
        const val tvVideoViews = R.id.tvVideoViews
        const val viewImage = R.id.viewImage
    }

    /**
     * Ids is a separate object from Id despite the close name: editInput, for instance, is found
     * only as ViewIds.Ids.editInput.
     */
    object Ids {
        const val btnState = R.id.btnState
        const val editInput = R.id.editInput
        const val imgStateIcon = R.id.imgStateIcon
        const val radGroup = R.id.radGroup
        const val radioFemale = R.id.radioFemale
        const val radioMale = R.id.radioMale
        const val textInput = R.id.textInput
        const val textLabel = R.id.textLabel
        const val tvHint = R.id.tvHint
        const val tvState = R.id.tvState
        const val tvStateDes = R.id.tvStateDes
    }
}

/**
 * AppResources holds only its nested ViewIds, which shares the top-level object's name but has its
 * own members, so it must be written as AppResources.ViewIds or imported under that name.
 */
object AppResources {
    object ViewIds {
        const val btnActive = R.id.btnActive
        const val btnCategory = R.id.btnCategory
        const val btnNext = R.id.btnNext
        const val btnSave = R.id.btnSave
        const val btnSkip = R.id.btnSkip
        const val btnTime = R.id.btnTime
        const val frameActive = R.id.frameActive
        /**
         * frameContent, like imgClose above, has a twin in the top-level ViewIds with the same
         * value.
         */
        const val frameContent = R.id.frameContent
        const val frameImage = R.id.frameImage
        const val imgBanner = R.id.imgBanner
        const val imgClose = R.id.imgClose
        const val imgCover = R.id.imgCover
        const val imgProfileImage = R.id.imgProfileImage
        /**
         * imgProfileImg here and in ViewIds.Id both equal R.id.imgProfileImg.
         */
        const val imgProfileImg = R.id.imgProfileImg
        const val imgScheduleImage = R.id.imgScheduleImage
        const val imgSplash = R.id.imgSplash
        const val imgVideoImage = R.id.imgVideoImage
        const val inputAddress = R.id.inputAddress
        const val inputBirthDate = R.id.inputBirthDate
        const val inputEmail = R.id.inputEmail
        const val inputFacebook = R.id.inputFacebook
        const val inputFirstName = R.id.inputFirstName
        const val inputGender = R.id.inputGender
        const val inputLastName = R.id.inputLastName
        const val inputPhone = R.id.inputPhone
        const val inputProvince = R.id.inputProvince
        const val layoutPlaceholder = R.id.layoutPlaceholder
        const val layoutProfileContent = R.id.layoutProfileContent
        const val linearNotification = R.id.linearNotification
        const val ollRootView = R.id.ollRootView
        const val otvVideoLike = R.id.otvVideoLike
        const val otvVideoName = R.id.otvVideoName
        const val otvVideoView = R.id.otvVideoView
        const val relRootView = R.id.relRootView
        const val stateEmpty = R.id.stateEmpty
        const val switchNotification = R.id.switchNotification
        const val textScheduleDes = R.id.textScheduleDes
        const val textScheduleName = R.id.textScheduleName
        const val tvActor = R.id.tvActor
        const val tvActorTopic = R.id.tvActorTopic
        const val tvBanner = R.id.tvBanner
        const val tvComment = R.id.tvComment
        const val tvDate = R.id.tvDate
        const val tvDes = R.id.tvDes
        const val tvEpisodeTitle = R.id.tvEpisodeTitle
        const val tvHistory = R.id.tvHistory
        const val tvNotificationCount = R.id.tvNotificationCount
        const val tvProfileEdit = R.id.tvProfileEdit
        const val tvProfileName = R.id.tvProfileName
        const val tvReadMore = R.id.tvReadMore
        const val tvReport = R.id.tvReport
        const val tvText = R.id.tvText
        const val tvTime = R.id.tvTime
        const val tvTitle = R.id.tvTitle
        /**
         * tvVideoName and tvVideoViews, like imgVideoImage above, also sit in ViewIds.Id under the
         * same names and values.
         */
        const val tvVideoName = R.id.tvVideoName
        const val tvVideoViews = R.id.tvVideoViews
    }
}

/**
 * Res.ViewIds repeats three ids declared elsewhere, imgPhoto in ViewIds.Id and imgResent and
 * tvTime in the top-level ViewIds, each with the same value.
 */
object Res {
    object ViewIds {
        const val imgPhoto = R.id.imgPhoto
        const val imgResent = R.id.imgResent
        const val tvTime = R.id.tvTime
    }
}
